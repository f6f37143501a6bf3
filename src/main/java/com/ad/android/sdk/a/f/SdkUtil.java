package com.ad.android.sdk.a.f;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

public class SdkUtil {
	/** Whether downloads may use mobile data: the manifest's meta-data "AD_MOBILE_DOWNLOAD". */
	public static boolean isMobileDownloadAllowed(Context context) {
		// A missing key, or no meta-data at all, reads as false, so mobile downloads are off
		// unless set.
		return SystemUtil.getMetaData(context).getBoolean("AD_MOBILE_DOWNLOAD", false);
	}

	/** A drawable from the assets, or null. */
	public static Drawable getAssetDrawable(Context context, String name) {
		// Null when the asset cannot be opened. An asset that opens but does not decode also gives
		// null, through createFromStream, and is not logged.
		try {
			InputStream in = context.getAssets().open(name);
			Drawable drawable = Drawable.createFromStream(in, name);
			in.close();
			return drawable;
		} catch (IOException e) {
			SystemUtil.log("no asset " + name);
			return null;
		}
	}
}
