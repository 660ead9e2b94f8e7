// Stand-in for the Chartboost SDK (an ad service): its start and lifecycle calls, and an interstitial that shows
// for a location until the back button closes it.
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

public class Chartboost
{
	private static String sShowing;

	public static void startWithAppId(Activity activity, String appId, String appSignature)
	{
		Log.d("Chartboost", "started with app id " + appId);
	}

	public static void onCreate(Activity activity)
	{
	}

	public static void onStart(Activity activity)
	{
	}

	public static void onStop(Activity activity)
	{
	}

	public static void onResume(Activity activity)
	{
	}

	public static void onPause(Activity activity)
	{
	}

	public static void onDestroy(Activity activity)
	{
		sShowing = null;
	}

	public static void showInterstitial(String location)
	{
		// Only logs and records the location; the real SDK displays an ad.
		Log.d("Chartboost", "interstitial shown for " + location);
		sShowing = location;
	}

	public static boolean onBackPressed()
	{
		if(sShowing == null)
			return false;
		sShowing = null;
		return true;
	}
}
