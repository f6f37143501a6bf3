package com.nativex.monetization;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.nativex.monetization.business.Balance;
import com.nativex.monetization.listeners.BannerCreated;
import com.nativex.monetization.listeners.ClickListenerV1;
import com.nativex.monetization.listeners.ClickListenerV2;
import com.nativex.monetization.listeners.CurrencyListenerV1;
import com.nativex.monetization.listeners.OnInterstitialDownloadComplete;
import com.nativex.monetization.listeners.ResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the NativeX monetization SDK, an ad service that no registry serves. It answers
 * each call through the listener it is handed, from state that it holds, and never the network:
 * a session opens with createSession and closes with endSession; offers, balances and
 * interstitials load only in a session; the balances are the list {@link #balances}, which a test
 * fills; what is shown is kept in {@link #shown}.
 */
public class MonetizationManager
{
	public static final List<Balance> balances = new ArrayList<Balance>();
	public static final List<String> shown = new ArrayList<String>();
	private static boolean initialized;
	private static boolean sessionOpen;
	private static boolean offerCached;

	public static void initialize(Activity activity, String appDisplayName, int appId, String publisherId, String appPackageName)
	{
		initialized = true;
	}

	public static void enableLogging(boolean enable)
	{
	}

	public static void createSession()
	{
		sessionOpen = initialized;
	}

	public static void endSession()
	{
		sessionOpen = false;
		offerCached = false;
	}

	public static void getAndCacheFeaturedOffer(Activity activity, ResponseListener listener)
	{
		offerCached = sessionOpen;
		listener.onComplete(offerCached);
	}

	public static void showCachedFeaturedOffer(Activity activity)
	{
		if (offerCached)
			shown.add("featuredOffer");
		offerCached = false;
	}

	public static void getAvailableBalances(Activity activity, ResponseListener listener)
	{
		listener.onComplete(sessionOpen);
	}

	/** Hands the balances over once: the list is empty afterwards. */
	public static List<Balance> transferBalances(Activity activity, boolean showDialog)
	{
		List<Balance> transferred = new ArrayList<Balance>(balances);
		balances.clear();
		if (showDialog && !transferred.isEmpty())
			new AlertDialog.Builder(activity).setMessage(transferred.size() + " balances transferred")
					.setPositiveButton("OK", null).show();
		return transferred;
	}

	public static void redeemCurrency(Activity activity, CurrencyListenerV1 listener)
	{
		listener.onRedeem(transferBalances(activity, false));
	}

	public static void showOfferWall()
	{
		shown.add("offerWall");
	}

	public static void showNonRewardWebOfferWall()
	{
		shown.add("nonRewardOfferWall");
	}

	public static void showInterstitial(Activity activity, OnInterstitialDownloadComplete listener, boolean showRightAway)
	{
		listener.downloadComplete(sessionOpen);
		if (sessionOpen && showRightAway)
			shown.add("interstitial");
	}

	/** Hands the listener a plain placeholder banner. */
	public static void showNonRewardBanner(Activity activity, BannerCreated listener)
	{
		TextView banner = new TextView(activity);
		banner.setText("Ad");
		banner.setGravity(Gravity.CENTER);
		banner.setTextColor(Color.WHITE);
		banner.setBackgroundColor(Color.rgb(0, 90, 160));
		listener.bannerCreated(banner);
	}

	public static void rateMyApp(Activity activity, DialogInputs inputs, final ClickListenerV1 listener)
	{
		showDialog(activity, "Rate this app", inputs, new ClickListenerV2()
		{
			public void onClick(int value, boolean userPerformedAction)
			{
				listener.onClick(userPerformedAction);
			}
		});
	}

	public static void upgradeMyApp(Activity activity, DialogInputs inputs, ClickListenerV2 listener)
	{
		showDialog(activity, "Upgrade this app", inputs, listener);
	}

	/** A plain dialog whose two buttons tell the listener whether the user acted. */
	private static void showDialog(Activity activity, String title, final DialogInputs inputs, final ClickListenerV2 listener)
	{
		new AlertDialog.Builder(activity).setTitle(title)
				.setMessage("Earn " + inputs.currencyAmount + " " + inputs.currencyName)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						listener.onClick(inputs.currencyAmount, true);
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						listener.onClick(0, false);
					}
				}).show();
	}
}
