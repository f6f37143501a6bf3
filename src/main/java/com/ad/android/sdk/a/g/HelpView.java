package com.ad.android.sdk.a.g;

import android.content.Context;
import android.graphics.Color;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The help dialog's view: how coins are earned, and a button that closes it. */
public class HelpView extends LinearLayout {
	private final Button close;

	/**
	 * The close button gets no listener here, so whoever shows this view must make it close.
	 */
	public HelpView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		setPadding(20, 20, 20, 20);
		TextView text = new TextView(context);
		text.setTextColor(0xFF333333);
		text.setText("下载并安装推荐的应用，打开后即可获得金币奖励。下载在后台进行，完成后点击“安装”。");
		addView(text);
		close = AdRow.button(context, "知道了");
		addView(close);
	}

	public Button getCloseButton() {
		return close;
	}
}
