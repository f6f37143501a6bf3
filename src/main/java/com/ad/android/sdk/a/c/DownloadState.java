package com.ad.android.sdk.a.c;

/** An ad's download state on this device. */
public enum DownloadState {
	/**
	 * Reordering these leaves the wall codes unchanged, since AdInfo maps each constant by name.
	 */
	UN_DOWNLOAD, DOWNLOADING, DOWNLOADED, INSTALLED
}
