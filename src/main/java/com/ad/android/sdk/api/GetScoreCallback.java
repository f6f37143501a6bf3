package com.ad.android.sdk.api;

/** The answer to AdSdk.getScore: the account's coins, or why they could not be had. */
public interface GetScoreCallback {
	/**
	 * Receives the account's current coin count.
	 */
	void onSuccess(int score);

	/**
	 * Receives a message saying why the coins could not be read.
	 */
	void onException(String message);
}
