package com.nativex.advertiser;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the NativeX advertiser SDK, an ad service that no registry serves. It keeps the
 * app's runs and the actions taken where a test can read them; it never reaches the network.
 */
public class AdvertiserManager
{
	public static final List<Integer> appRuns = new ArrayList<Integer>();
	public static final List<Integer> actionsTaken = new ArrayList<Integer>();

	public static void initialize(Activity activity, boolean enableLogging, AdvertiserListener advertiserListener)
	{
	}

	public static void appWasRun(int appId)
	{
		appRuns.add(appId);
	}

	public static void actionTaken(int actionId)
	{
		actionsTaken.add(actionId);
	}
}
