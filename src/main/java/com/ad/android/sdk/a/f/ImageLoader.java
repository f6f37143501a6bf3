/*
 * Fetches an image URL through ServerClient on a new thread for each call, decodes it, and
 * delivers the drawable on the main looper, either to the callback or straight to the view. The
 * singleton keeps the application context for resources, and one main-thread handler is shared by
 * all loads.
 */
package com.ad.android.sdk.a.f;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.ad.android.sdk.a.e.ServerClient;
import com.ad.android.sdk.api.Callback;

import java.io.IOException;
import java.io.InputStream;

/** Loads images off the UI thread. */
public class ImageLoader {
	private static ImageLoader instance;
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private ImageLoader(Context context) {
		this.context = context;
	}

	public static synchronized ImageLoader getInstance(Context context) {
		if (instance == null)
			instance = new ImageLoader(context.getApplicationContext());
		return instance;
	}

	/** Hands the image to the callback, or sets it on the view where the callback is null. */
	public void load(final ImageView view, final String url, final Callback callback) {
		new Thread() {
			public void run() {
				try {
					InputStream in = ServerClient.getInstance(context).open(url, 0L);
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					// decodeStream returns null for data it cannot decode, so that case takes the
					// same error path as a network failure.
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
					SystemUtil.log("image " + url + " failed: " + e);
					// Without a callback an error is only logged, and the view keeps whatever it
					// showed before.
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
