/*
 * Wraps the static Chartboost SDK calls: the constructor starts the SDK with the app ID and
 * signature and runs its create step, the lifecycle methods belong in the matching activity
 * callbacks, and showInterstital asks for an interstitial at a named location.
 */
package com.lansaria;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;

public class ChartboostService {
	/**
	 * Location names meant for showInterstital.
	 */
	public static final String LOCATION_STARTUP = "Startup";
	public static final String LOCATION_HOME_SCREEN = "Home Screen";
	public static final String LOCATION_LEVEL_COMPLETE = "Level Complete";

	public ChartboostService(Activity activity, String appID, String appSignature) {
		Chartboost.startWithAppId(activity, appID, appSignature);
		Chartboost.onCreate(activity);
	}
	// call from onStart()
	public void onStart(Activity activity) {
		Chartboost.onStart(activity);
	}
	// call from onStop()
	public void onStop(Activity activity) {
		Chartboost.onStop(activity);
	}
	// call from onDestroy()
	public void onDestroy(Activity activity) {
		Chartboost.onDestroy(activity);
	}
	// call from onResume()
	public void onResume(Activity activity) {
		Chartboost.onResume(activity);
	}
	// call from onPause()
	public void onPause(Activity activity) {
		Chartboost.onPause(activity);
	}
	// call from onBackPressed()
	public boolean onBackPressed() {
		return Chartboost.onBackPressed();
	}
	public void showInterstital(String location){
		Chartboost.showInterstitial(location);
	}
}
