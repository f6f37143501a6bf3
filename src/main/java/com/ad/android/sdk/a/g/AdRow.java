/*
 * Builds an ad wall row in code: an icon, a vertical column of four texts and a button. Each part
 * gets a small fixed id so it can be found again with findViewById. button is the shared factory
 * that the other views use for their plain text buttons.
 */
package com.ad.android.sdk.a.g;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A row of the ad wall: icon (id 1), name (2), size (3), intro (4), reward (5) and button (6). */
public class AdRow {
	public static View inflate(Context context) {
		LinearLayout row = new LinearLayout(context);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(10, 10, 10, 10);
		ImageView icon = new ImageView(context);
		icon.setId(1);
		row.addView(icon, new LinearLayout.LayoutParams(96, 96));
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setPadding(10, 0, 10, 0);
		// Ids 2 to 5 become the four text lines in order; only the name (2) is black, and the rest
		// are grey.
		for (int id = 2; id <= 5; id++) {
			TextView text = new TextView(context);
			text.setId(id);
			text.setTextColor(id == 2 ? Color.BLACK : 0xFF666666);
			texts.addView(text);
		}
		row.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		Button button = button(context, "下载");
		button.setId(6);
		row.addView(button);
		return row;
	}

	static Button button(Context context, String text) {
		Button button = new Button(context);
		button.setText(text);
		return button;
	}
}
