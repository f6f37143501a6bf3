package com.ad.android.sdk.a.c;

import org.json.JSONObject;

import java.io.Serializable;

/** An ad from the ad server, and its download state on this device. */
public class a_2 implements Serializable {
	private static final long serialVersionUID = 1L;
	public b a = b.UN_DOWNLOAD;
	private final String size;
	private final String description;
	private final String screenshots;
	private final String md5;
	private final String icon;
	private final String name;
	private final String packageName;
	private final String intro;
	private final String url;
	private final String features;
	private final int reward;

	public a_2(JSONObject json) {
		size = json.optString("size");
		description = json.optString("description");
		screenshots = json.optString("screenshots");
		md5 = json.optString("md5");
		icon = json.optString("icon");
		name = json.optString("name");
		packageName = json.optString("package");
		intro = json.optString("intro");
		url = json.optString("url");
		features = json.optString("features");
		reward = json.optInt("reward");
	}

	/** Size in megabytes. */
	public String a() {
		return size;
	}

	public String b() {
		return description;
	}

	/** Screenshot URLs joined by commas. */
	public String c() {
		return screenshots;
	}

	public String d() {
		return md5;
	}

	/** Icon URL. */
	public String e() {
		return icon;
	}

	public String f() {
		return name;
	}

	public String g() {
		return packageName;
	}

	/** A one-line intro. */
	public String h() {
		return intro;
	}

	/** The app file's URL. */
	public String i() {
		return url;
	}

	/** Feature lines joined by '|'. */
	public String j() {
		return features;
	}

	public int k() {
		return reward;
	}

	/** Sets the state as the wall's buttons number it: 0 installed, 1 downloading, 2 downloaded, else not downloaded. */
	public void a(int state) {
		a = state == 0 ? b.INSTALLED : state == 1 ? b.DOWNLOADING : state == 2 ? b.DOWNLOADED : b.UN_DOWNLOAD;
	}

	/** The state numbered as in {@link #a(int)}; 3 for not downloaded. */
	public int l() {
		switch (a) {
		case INSTALLED:
			return 0;
		case DOWNLOADING:
			return 1;
		case DOWNLOADED:
			return 2;
		default:
			return 3;
		}
	}
}
