package com.ad.android.sdk.a;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtil {
	/** Whether the app of that package is installed. */
	public static boolean isInstalled(Context context, String packageName) {
		// Flags 0 ask for no extra info. Only a package the manager does not know raises
		// NameNotFoundException, so that alone means not installed.
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
