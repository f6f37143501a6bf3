/*
 * Small helpers over Android system services: the manifest's meta-data, connectivity, and a logger
 * under the tag AdSdk.
 */
package com.ad.android.sdk.a.f;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

public class SystemUtil {
	/** The manifest's meta-data, where the SDK's settings are. */
	public static Bundle getMetaData(Context context) {
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			// Returning an empty Bundle instead of null lets callers such as ServerClient and
			// SdkUtil read keys without a null check; a missing key then gives null or the default
			// they pass.
			return metaData == null ? new Bundle() : metaData;
		} catch (PackageManager.NameNotFoundException e) {
			return new Bundle();
		}
	}

	/** Whether the network is up. */
	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void log(String message) {
		Log.w("AdSdk", message);
	}
}
