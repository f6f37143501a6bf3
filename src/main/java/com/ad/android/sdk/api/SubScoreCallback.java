package com.ad.android.sdk.api;

/** The answer to AdSdk.subScore: the coins left, or why they could not be spent. */
public interface SubScoreCallback {
	/**
	 * Receives the coins left after the spend.
	 */
	void onSuccess(int score);

	/**
	 * Receives a message saying why nothing was spent, such as too few coins.
	 */
	void onException(String message);
}
