package com.ad.android.sdk.a;

import android.os.Environment;

/** Where downloaded apps are kept: {@code <ROOT>/<app package>/ad/<package>.apk}. */
public class Storage {
	/**
	 * Read once, when the class loads; a later change of external storage is not seen.
	 */
	public static final String ROOT = Environment.getExternalStorageDirectory().getPath();
}
