/*
 * Lays out the ad wall in code: a blue bar holds a title that takes the spare width plus the help,
 * refresh and close buttons, above a ListView that fills the rest. It sets no listeners; the
 * getters hand out the list and the buttons so the owner can attach an adapter and click handlers.
 */
package com.ad.android.sdk.a.g;

import android.content.Context;
import android.graphics.Color;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/** The ad wall's view: a bar with help, refresh and close, over the list of ads. */
public class AdWallView extends LinearLayout {
	private final ListView list;
	private final Button help;
	private final Button close;
	private final Button refresh;

	public AdWallView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		LinearLayout bar = new LinearLayout(context);
		bar.setBackgroundColor(0xFF1E6FBF);
		TextView title = new TextView(context);
		title.setText("精品推荐");
		title.setTextColor(Color.WHITE);
		title.setTextSize(18);
		bar.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		help = AdRow.button(context, "帮助");
		refresh = AdRow.button(context, "刷新");
		close = AdRow.button(context, "关闭");
		bar.addView(help);
		bar.addView(refresh);
		bar.addView(close);
		addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		list = new ListView(context);
		// A height of 0 with weight 1 lets the list take all the space under the bar.
		addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	public ListView getListView() {
		return list;
	}

	public Button getHelpButton() {
		return help;
	}

	public Button getCloseButton() {
		return close;
	}

	public Button getRefreshButton() {
		return refresh;
	}
}
