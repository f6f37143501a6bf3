/*
 * Records an app download in the SQLite download list and only then starts AdDownloadService, so
 * the entry is already saved when the service is started. A blank folder falls back to the
 * external storage root.
 */
package com.ad.android.sdk.a;

import android.content.Context;
import android.content.Intent;

import com.ad.android.sdk.a.c.DownloadItem;
import com.ad.android.sdk.a.d.DownloadDatabase;
import com.ad.android.sdk.a.f.Checks;
import com.ad.android.sdk.api.AdDownloadService;

import java.io.File;

/** Registers a download and starts the download service. */
public class DownloadStarter {
	public static void start(Context context, String packageName, String url, String folder, String md5) {
		if (Checks.isBlank(folder))
			folder = Storage.ROOT;
		// Creates <folder>/<this app's package>/ad before the item is saved.
		new File(folder + "/" + context.getPackageName() + "/ad").mkdirs();
		DownloadDatabase.getInstance(context).save(new DownloadItem(packageName, url, md5, folder, packageName, null, 0));
		context.startService(new Intent(context, AdDownloadService.class));
	}
}
