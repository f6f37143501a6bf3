/*
 * Builds the ad detail screen in code and only exposes its views, leaving the filling-in and click
 * wiring to whoever holds it. A top bar holds back and a title, followed by a loading text and a
 * vertically scrolling body. The body has a header (icon, name, size, reward and a download
 * button), an empty features column, the description and a horizontally scrolling screenshot row.
 * A full-width download button sits under the scroll area, and the features and screenshots
 * layouts start empty so children can be added for each ad.
 */
package com.ad.android.sdk.a.g;

import android.content.Context;
import android.graphics.Color;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/** The ad detail view: back, the ad's icon, name, size and reward, features, description, screenshots and two download buttons. */
public class AppDetailView extends LinearLayout {
	private final Button back;
	private final TextView loading;
	private final Button topButton;
	private final Button bottomButton;
	private final ImageView icon;
	private final TextView name;
	private final TextView size;
	private final TextView reward;
	private final LinearLayout features;
	private final TextView description;
	private final LinearLayout screenshots;

	public AppDetailView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		LinearLayout bar = new LinearLayout(context);
		bar.setBackgroundColor(0xFF1E6FBF);
		back = AdRow.button(context, "返回");
		bar.addView(back);
		TextView title = new TextView(context);
		title.setText("应用详情");
		title.setTextColor(Color.WHITE);
		title.setTextSize(18);
		bar.addView(title);
		addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		loading = new TextView(context);
		loading.setText("加载中");
		// The loading text is a sibling of the page rather than inside it, so it stays above the
		// scrolling content; hiding it is left to the owner.
		addView(loading);

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(VERTICAL);
		content.setPadding(10, 10, 10, 10);
		LinearLayout header = new LinearLayout(context);
		icon = new ImageView(context);
		header.addView(icon, new LayoutParams(96, 96));
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		name = text(texts, Color.BLACK);
		size = text(texts, 0xFF666666);
		reward = text(texts, 0xFF666666);
		header.addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		topButton = AdRow.button(context, "下载");
		header.addView(topButton);
		content.addView(header);
		features = new LinearLayout(context);
		features.setOrientation(VERTICAL);
		content.addView(features);
		description = text(content, 0xFF333333);
		HorizontalScrollView scroll = new HorizontalScrollView(context);
		screenshots = new LinearLayout(context);
		scroll.addView(screenshots);
		content.addView(scroll);
		ScrollView page = new ScrollView(context);
		page.addView(content);
		// A height of 0 with weight 1 gives the scroll area whatever space the bar, loading text
		// and bottom button leave, which keeps the bottom button on screen.
		addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		bottomButton = AdRow.button(context, "下载");
		addView(bottomButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Adds a coloured TextView to the given parent and returns it, so the fields are assigned in
	 * the order their views appear.
	 */
	private TextView text(LinearLayout parent, int color) {
		TextView text = new TextView(getContext());
		text.setTextColor(color);
		parent.addView(text);
		return text;
	}

	public Button getBackButton() {
		return back;
	}

	public TextView getLoadingView() {
		return loading;
	}

	public Button getTopButton() {
		return topButton;
	}

	public Button getBottomButton() {
		return bottomButton;
	}

	public ImageView getIconView() {
		return icon;
	}

	public TextView getNameView() {
		return name;
	}

	public TextView getSizeView() {
		return size;
	}

	public TextView getRewardView() {
		return reward;
	}

	public LinearLayout getFeaturesLayout() {
		return features;
	}

	public TextView getDescriptionView() {
		return description;
	}

	public LinearLayout getScreenshotsLayout() {
		return screenshots;
	}
}
