package com.ad.android.sdk.a.c;

import java.util.List;

/** A page of ads, with the download list. */
public class AdPage {
	private final List<AdInfo> ads;
	/**
	 * Holds every unfinished download at load time, not only those of this page's ads.
	 */
	public final List<DownloadItem> downloadingList;
	private final boolean hasNext;

	public AdPage(List<AdInfo> ads, List<DownloadItem> downloadingList, boolean hasNext) {
		this.ads = ads;
		this.downloadingList = downloadingList;
		this.hasNext = hasNext;
	}

	public List<AdInfo> getAds() {
		return ads;
	}

	/** Whether more pages follow. */
	public boolean hasNext() {
		return hasNext;
	}
}
