/*
 * Builds one page of the ad wall by fetching /ads with the page and size from the ad server and
 * wrapping each JSON ad in an AdInfo. Each ad's state is then set from this device, and the page
 * also gets the unfinished downloads and the server's hasNext flag. Any exception, whether from
 * the network, the JSON or the database, is logged and gives a null page.
 */
package com.ad.android.sdk.a.e;

import android.content.Context;

import com.ad.android.sdk.a.PackageUtil;
import com.ad.android.sdk.a.Storage;
import com.ad.android.sdk.a.c.AdInfo;
import com.ad.android.sdk.a.c.AdPage;
import com.ad.android.sdk.a.c.DownloadItem;
import com.ad.android.sdk.a.c.DownloadState;
import com.ad.android.sdk.a.d.DownloadDatabase;
import com.ad.android.sdk.a.f.SystemUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AdPages {
	/** A page of ads from the ad server, each with its state on this device; null on failure. */
	public static AdPage load(Context context, int page, int size) {
		try {
			JSONObject json = ServerClient.getInstance(context).getJson("/ads?page=" + page + "&size=" + size);
			JSONArray array = json.getJSONArray("ads");
			DownloadDatabase downloads = DownloadDatabase.getInstance(context);
			List<AdInfo> ads = new ArrayList<AdInfo>();
			for (int i = 0; i < array.length(); i++) {
				AdInfo ad = new AdInfo(array.getJSONObject(i));
				DownloadItem download = downloads.find(ad.getPackageName());
				// The order decides the state: an installed package beats an apk file under
				// Storage.ROOT, which beats a saved download with a null status. Otherwise the
				// state stays UN_DOWNLOAD.
				if (PackageUtil.isInstalled(context, ad.getPackageName()))
					ad.state = DownloadState.INSTALLED;
				else if (new File(Storage.ROOT + "/" + context.getPackageName() + "/ad/" + ad.getPackageName() + ".apk").exists())
					ad.state = DownloadState.DOWNLOADED;
				else if (download != null && download.getStatus() == null)
					ad.state = DownloadState.DOWNLOADING;
				ads.add(ad);
			}
			return new AdPage(ads, downloads.getUnfinished(), json.optBoolean("hasNext"));
		} catch (Exception ex) {
			SystemUtil.log("ad page " + page + " failed: " + ex);
			return null;
		}
	}
}
