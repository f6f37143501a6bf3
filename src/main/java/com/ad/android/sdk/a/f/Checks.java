package com.ad.android.sdk.a.f;

import android.os.SystemClock;

public class Checks {
	private static long lastClick;

	/** Whether this click comes too soon after the last one. */
	public static synchronized boolean isFastClick() {
		// uptimeMillis does not jump when the wall clock changes. Every call becomes the new
		// reference, so steady taps under 800 ms apart all count as fast.
		long now = SystemClock.uptimeMillis();
		boolean fast = now - lastClick < 800;
		lastClick = now;
		return fast;
	}

	/** Whether a string is null or blank. */
	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}
}
