package com.ad.android.sdk.a.c;

import java.util.List;

/** A page of ads, with the download list. */
public class c {
	private final List<a_2> ads;
	public final List<d> downloadingList;
	private final boolean hasNext;

	public c(List<a_2> ads, List<d> downloadingList, boolean hasNext) {
		this.ads = ads;
		this.downloadingList = downloadingList;
		this.hasNext = hasNext;
	}

	public List<a_2> b() {
		return ads;
	}

	/** Whether more pages follow. */
	public boolean a_2() {
		return hasNext;
	}
}
