package com.ad.android.sdk.a;

import android.os.Environment;

/** Where downloaded apps are kept: {@code <a>/<app package>/ad/<package>.apk}. */
public class d_2 {
	public static final String a = Environment.getExternalStorageDirectory().getPath();
}
