package com.ad.android.sdk.a;

import android.content.Context;
import android.content.Intent;

import com.ad.android.sdk.a.c.d;
import com.ad.android.sdk.api.AdDownloadService;

import java.io.File;

/** Registers a download and starts the download service. */
public class f_2 {
	public static void a(Context context, String packageName, String url, String folder, String md5) {
		if (com.ad.android.sdk.a.f.k.a(folder))
			folder = d_2.a;
		new File(folder + "/" + context.getPackageName() + "/ad").mkdirs();
		com.ad.android.sdk.a.d.c.a(context).a(new d(packageName, url, md5, folder, packageName, null, 0));
		context.startService(new Intent(context, AdDownloadService.class));
	}
}
