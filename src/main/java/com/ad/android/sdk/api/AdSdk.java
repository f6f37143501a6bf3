/*
 * A process-wide entry point for the host app, built on the application context. Banner and insert
 * ads are fetched by fetchAd from /ad?pid= on a background thread and drawn on the UI thread
 * through one main-looper handler. The ad wall only checks that its id is set and then starts
 * AdWallActivity. Coin requests go through askScore, which keeps pending callbacks in two
 * synchronized sets so that a cancel before the answer arrives suppresses the call. getScore and
 * subScore read the account set by setAccount when they build the request path.
 */
package com.ad.android.sdk.api;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ad.android.sdk.a.c.AdInfo;
import com.ad.android.sdk.a.e.ServerClient;
import com.ad.android.sdk.a.f.ImageLoader;
import com.ad.android.sdk.a.f.SystemUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The ad SDK's entry: the account, its banner, insert ad and ad wall, and the account's coins on the ad server. */
public class AdSdk {
	private static AdSdk instance;
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Holds every frame handed to showBannerAd so setBannerVisible can show or hide them all; no
	 * method here removes them.
	 */
	private final List<FrameLayout> bannerFrames = new ArrayList<FrameLayout>();
	/**
	 * Callbacks still awaiting an answer. Removing one from here is how a cancel works, because
	 * askScore delivers an answer only if it can still remove the callback.
	 */
	private final Set<Object> getScoreCallbacks = Collections.synchronizedSet(new HashSet<Object>());
	private final Set<Object> subScoreCallbacks = Collections.synchronizedSet(new HashSet<Object>());
	private volatile String account;
	private String bannerAdPid;
	private String adWallAdPid;
	private volatile AdInfo insertAd;

	private AdSdk(Context context) {
		// Keeping the application context stops the singleton from keeping an activity alive.
		this.context = context.getApplicationContext();
	}

	public static synchronized AdSdk getInstace(Context context) {
		if (instance == null)
			instance = new AdSdk(context);
		return instance;
	}

	/** The account whose coins are asked for; AdDownloadService reports installs for it. */
	public void setAccount(String account) {
		this.account = account;
		// The account is also stored in the ad_sdk preferences under the key account.
		context.getSharedPreferences("ad_sdk", Context.MODE_PRIVATE).edit().putString("account", account).apply();
	}

	public void setBannerAdPid(String pid) {
		bannerAdPid = pid;
	}

	/** Shows in the frame the ad that the server gives for the banner id. */
	public void showBannerAd(final FrameLayout frame) {
		// The frame is recorded at once, before its ad arrives; if the fetch fails, the frame
		// stays empty but is still toggled by setBannerVisible.
		bannerFrames.add(frame);
		fetchAd(bannerAdPid, new AdListener() {
			public void onAd(AdInfo ad) {
				LinearLayout banner = new LinearLayout(context);
				banner.setGravity(Gravity.CENTER_VERTICAL);
				banner.setBackgroundColor(0xFF1E6FBF);
				banner.addView(icon(ad), new LinearLayout.LayoutParams(64, 64));
				banner.addView(text(ad.getName() + "  " + ad.getIntro(), Color.WHITE));
				openDetailOnClick(banner, ad);
				frame.addView(banner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.WRAP_CONTENT));
			}
		});
	}

	public void setBannerVisible(boolean visible) {
		for (FrameLayout frame : bannerFrames)
			frame.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/** Fetches the ad for the insert id; it is prepared once it has come. */
	public void setInsertAdPid(String pid) {
		// Clearing first makes isInsertAdPrepared report false until the ad for the new id
		// arrives.
		insertAd = null;
		fetchAd(pid, new AdListener() {
			public void onAd(AdInfo ad) {
				insertAd = ad;
			}
		});
	}

	public boolean isInsertAdPrepared() {
		return insertAd != null;
	}

	/** Shows the prepared insert ad over the layout, with a button that closes it. */
	public void showInsertAd(Context context, final RelativeLayout layout) {
		// The ad is read once into a local so the volatile field cannot change between the null
		// check and its use; with no prepared ad, nothing is shown.
		final AdInfo ad = insertAd;
		if (ad == null)
			return;
		final LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setGravity(Gravity.CENTER_HORIZONTAL);
		box.setBackgroundColor(Color.WHITE);
		box.setPadding(20, 20, 20, 20);
		box.addView(icon(ad), new LinearLayout.LayoutParams(96, 96));
		box.addView(text(ad.getName(), Color.BLACK));
		box.addView(text("奖励" + ad.getReward() + "金币", 0xFFFF0606));
		Button close = new Button(context);
		close.setText("关闭");
		close.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				layout.removeView(box);
			}
		});
		box.addView(close);
		openDetailOnClick(box, ad);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.addView(box, params);
	}

	public void setAdWallAdPid(String pid) {
		adWallAdPid = pid;
	}

	/** Opens the ad wall, once its id is set. */
	public void showAdWall() {
		// Nothing happens until setAdWallAdPid has been called with a non-null id.
		if (adWallAdPid == null)
			return;
		// NEW_TASK is required because the start comes from the application context, not from an
		// activity.
		context.startActivity(new Intent(context, AdWallActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	public void getScore(GetScoreCallback callback) {
		askScore("/score?account=" + Uri.encode(account), getScoreCallbacks, callback);
	}

	public void cancleGetScoreCallback(GetScoreCallback callback) {
		getScoreCallbacks.remove(callback);
	}

	public void subScore(int value, SubScoreCallback callback) {
		askScore("/subScore?account=" + Uri.encode(account) + "&value=" + value, subScoreCallbacks, callback);
	}

	public void cancleSubScoreCallback(SubScoreCallback callback) {
		subScoreCallbacks.remove(callback);
	}

	/** Asks the ad server about the coins; the answer reaches the callback on the UI thread unless it was cancelled. */
	private void askScore(final String path, final Set<Object> pending, final Object callback) {
		pending.add(callback);
		new Thread() {
			public void run() {
				String error;
				int score = 0;
				try {
					JSONObject json = ServerClient.getInstance(context).getJson(path);
					// A missing error key gives null, which the UI-thread step treats as success;
					// an exception's text becomes the error instead.
					error = json.optString("error", null);
					score = json.optInt("score");
				} catch (Exception e) {
					error = String.valueOf(e);
				}
				final String message = error;
				final int coins = score;
				handler.post(new Runnable() {
					public void run() {
						// If the callback was cancelled in the meantime, remove returns false and
						// the answer is dropped. The set the callback sits in decides which
						// callback type it is cast to.
						if (!pending.remove(callback))
							return;
						if (pending == getScoreCallbacks) {
							if (message == null)
								((GetScoreCallback) callback).onSuccess(coins);
							else
								((GetScoreCallback) callback).onException(message);
						} else if (message == null) {
							((SubScoreCallback) callback).onSuccess(coins);
						} else {
							((SubScoreCallback) callback).onException(message);
						}
					}
				});
			}
		}.start();
	}

	private interface AdListener {
		void onAd(AdInfo ad);
	}

	/** Fetches the server's ad for an id off the UI thread, and hands it to the listener on the UI thread. */
	private void fetchAd(final String pid, final AdListener listener) {
		new Thread() {
			public void run() {
				try {
					final AdInfo ad = new AdInfo(ServerClient.getInstance(context).getJson("/ad?pid=" + Uri.encode(pid)));
					handler.post(new Runnable() {
						public void run() {
							listener.onAd(ad);
						}
					});
				} catch (Exception e) {
					// A failed fetch is only logged, so the listener never hears of it.
					SystemUtil.log("ad for " + pid + " failed: " + e);
				}
			}
		}.start();
	}

	private ImageView icon(AdInfo ad) {
		ImageView icon = new ImageView(context);
		ImageLoader.getInstance(context).load(icon, ad.getIcon(), null);
		return icon;
	}

	private TextView text(String text, int color) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setTextColor(color);
		return view;
	}

	private void openDetailOnClick(View view, final AdInfo ad) {
		view.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The AdInfo is passed as a Serializable extra under AD, with NEW_TASK for the
				// same application-context reason.
				context.startActivity(new Intent(context, AppDetailActivity.class).putExtra("AD", ad)
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		});
	}
}
