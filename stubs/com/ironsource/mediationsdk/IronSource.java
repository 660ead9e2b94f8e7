// Stand-in for the IronSource mediation SDK (an ad service): after init a rewarded video is available, and showing
// it plays it through the listener.
package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class IronSource
{
	public enum AD_UNIT
	{
		REWARDED_VIDEO
	}

	private static RewardedVideoListener sListener;
	private static boolean sAvailable;

	public static void setRewardedVideoListener(RewardedVideoListener listener)
	{
		sListener = listener;
	}

	public static void setUserId(String userId)
	{
	}

	public static void init(Activity activity, String appKey, AD_UNIT... adUnits)
	{
		sAvailable = true;
		sListener.onRewardedVideoAvailabilityChanged(true);
	}

	public static boolean isRewardedVideoAvailable()
	{
		return sAvailable;
	}

	public static boolean isRewardedVideoPlacementCapped(String placementName)
	{
		return false;
	}

	public static void showRewardedVideo(String placementName)
	{
		if(!sAvailable)
		{
			sListener.onRewardedVideoAdShowFailed(new IronSourceError(509, "No ads to show"));
			return;
		}
		// The whole ad plays at once inside this call and always rewards, while IronSource sends
		// these callbacks as a real ad plays.
		sListener.onRewardedVideoAdOpened();
		sListener.onRewardedVideoAdStarted();
		sListener.onRewardedVideoAdEnded();
		sListener.onRewardedVideoAdRewarded(new Placement(placementName));
		sListener.onRewardedVideoAdClosed();
	}

	public static void onResume(Activity activity)
	{
	}

	public static void onPause(Activity activity)
	{
	}
}
