package com.ad.android.sdk.api;

import android.graphics.drawable.Drawable;

/** The answer of the image loader. */
public interface Callback {
	/**
	 * Receives the image once it has loaded.
	 */
	void onSuccess(Drawable drawable);

	/**
	 * Receives the reason the image could not be loaded.
	 */
	void onError(Exception e);
}
