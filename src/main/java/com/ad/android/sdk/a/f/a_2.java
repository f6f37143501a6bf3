package com.ad.android.sdk.a.f;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.ad.android.sdk.api.Callback;

import java.io.IOException;
import java.io.InputStream;

/** Loads images off the UI thread. */
public class a_2 {
	private static a_2 instance;
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private a_2(Context context) {
		this.context = context;
	}

	public static synchronized a_2 a(Context context) {
		if (instance == null)
			instance = new a_2(context.getApplicationContext());
		return instance;
	}

	/** Hands the image to the callback, or sets it on the view where the callback is null. */
	public void a(final ImageView view, final String url, final Callback callback) {
		new Thread() {
			public void run() {
				try {
					InputStream in = com.ad.android.sdk.a.e.c.a(context).a(url, 0L);
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					if (bitmap == null)
						throw new IOException("not an image: " + url);
					final Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
					handler.post(new Runnable() {
						public void run() {
							if (callback != null)
								callback.onSuccess(drawable);
							else
								view.setImageDrawable(drawable);
						}
					});
				} catch (final Exception e) {
					h.c("image " + url + " failed: " + e);
					if (callback != null)
						handler.post(new Runnable() {
							public void run() {
								callback.onError(e);
							}
						});
				}
			}
		}.start();
	}
}
