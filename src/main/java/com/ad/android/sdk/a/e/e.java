package com.ad.android.sdk.a.e;

import android.content.Context;

import com.ad.android.sdk.a.c.a_2;
import com.ad.android.sdk.a.c.b;
import com.ad.android.sdk.a.c.d;
import com.ad.android.sdk.a.d_2;
import com.ad.android.sdk.a.n;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class e {
	/** A page of ads from the ad server, each with its state on this device; null on failure. */
	public static com.ad.android.sdk.a.c.c a(Context context, int page, int size) {
		try {
			JSONObject json = c.a(context).b("/ads?page=" + page + "&size=" + size);
			JSONArray array = json.getJSONArray("ads");
			com.ad.android.sdk.a.d.c downloads = com.ad.android.sdk.a.d.c.a(context);
			List<a_2> ads = new ArrayList<a_2>();
			for (int i = 0; i < array.length(); i++) {
				a_2 ad = new a_2(array.getJSONObject(i));
				d download = downloads.a(ad.g());
				if (n.a(context, ad.g()))
					ad.a = b.INSTALLED;
				else if (new File(d_2.a + "/" + context.getPackageName() + "/ad/" + ad.g() + ".apk").exists())
					ad.a = b.DOWNLOADED;
				else if (download != null && download.f() == null)
					ad.a = b.DOWNLOADING;
				ads.add(ad);
			}
			return new com.ad.android.sdk.a.c.c(ads, downloads.b(), json.optBoolean("hasNext"));
		} catch (Exception ex) {
			com.ad.android.sdk.a.f.h.c("ad page " + page + " failed: " + ex);
			return null;
		}
	}
}
