package com.ad.android.sdk.a.c;

import org.json.JSONObject;

import java.io.Serializable;

/** An ad from the ad server, and its download state on this device. */
public class AdInfo implements Serializable {
	/**
	 * Instances are put in intents as Serializable extras.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Starts as not downloaded. AdPages sets it from what is on the device, and the wall sets it
	 * through setStateCode.
	 */
	public DownloadState state = DownloadState.UN_DOWNLOAD;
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

	/**
	 * optString gives "" and optInt gives 0 for a missing key, so a missing field never throws and
	 * a missing reward reads as 0.
	 */
	public AdInfo(JSONObject json) {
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
	public String getSize() {
		return size;
	}

	public String getDescription() {
		return description;
	}

	/** Screenshot URLs joined by commas. */
	public String getScreenshots() {
		return screenshots;
	}

	public String getMd5() {
		return md5;
	}

	/** Icon URL. */
	public String getIcon() {
		return icon;
	}

	public String getName() {
		return name;
	}

	public String getPackageName() {
		return packageName;
	}

	/** A one-line intro. */
	public String getIntro() {
		return intro;
	}

	/** The app file's URL. */
	public String getUrl() {
		return url;
	}

	/** Feature lines joined by '|'. */
	public String getFeatures() {
		return features;
	}

	public int getReward() {
		return reward;
	}

	/** Sets the state as the wall's buttons number it: 0 installed, 1 downloading, 2 downloaded, else not downloaded. */
	public void setStateCode(int code) {
		// Codes outside 0 to 2, negatives included, become UN_DOWNLOAD, so
		// setStateCode(getStateCode()) always gives back the same state.
		state = code == 0 ? DownloadState.INSTALLED : code == 1 ? DownloadState.DOWNLOADING
				: code == 2 ? DownloadState.DOWNLOADED : DownloadState.UN_DOWNLOAD;
	}

	/** The state numbered as in {@link #setStateCode(int)}; 3 for not downloaded. */
	public int getStateCode() {
		// The default case can only be UN_DOWNLOAD, the one constant left.
		switch (state) {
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
