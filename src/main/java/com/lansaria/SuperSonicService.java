package com.lansaria;

import android.app.Activity;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.pelleto.core.Common.Logger;

/**
 * Rewarded-video wrapper over IronSource; availability, reward and finish are passed to native
 * code.
 */
public class SuperSonicService {
	private static final String TAG = "Ads_Supersonic";

	public SuperSonicService(final Activity activity, final String appKey) {

		// Field initializers run before the constructor body, so the listener is non-null here and
		// is registered before init can report availability.
		IronSource.setRewardedVideoListener(mRewardedVideoListener);
		
		Thread adIdThread = new Thread(new Runnable(){

			@Override
			public void run() {
				try {
					// getAdvertisingIdInfo blocks and may not run on the main thread, hence the
					// worker thread.
					final String userId = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();

					// Back on the UI thread the user id is set before init, so the SDK starts with
					// it.
					activity.runOnUiThread(new Runnable(){

						@Override
						public void run() {
							IronSource.setUserId(userId);		
							IronSource.init(activity, appKey, IronSource.AD_UNIT.REWARDED_VIDEO);
						}
					});
					
				} catch (Exception e) {
					// If the advertising id cannot be read, IronSource is never initialised and no
					// video becomes available.
					Logger.d("SuperSonicService", e.toString());
				}				
			}
		});

		adIdThread.start();
	}
	
	private RewardedVideoListener mRewardedVideoListener = new RewardedVideoListener() {
		/**
		 * Invoked when the RewardedVideo ad view has opened.
		 */
		@Override
		public void onRewardedVideoAdOpened() {

		}

		/**
		 * Invoked when the RewardedVideo ad view is about to be closed.
		 */
		@Override
		public void onRewardedVideoAdClosed() {

		}

		/**
		 * Invoked when there is a change in the ad availability status.
		 * 
		 * @param - available - true when rewarded videos are available, false otherwise.
		 */
		@Override
		public void onRewardedVideoAvailabilityChanged(boolean available) {
			OnSuperSonicVideoAvailable(available);
		}

		/**
		 * Invoked when the user completed the video and should be rewarded. 
		 * 
		 * @param - placement - the Placement the user completed a video from.
		 */
		@Override
		public void onRewardedVideoAdRewarded(Placement placement) {
			OnSuperSonicVideoReward();
		}

		/**
		 * Invoked when RewardedVideo call to show a rewarded video has failed
		 * IronSourceError contains the reason for the failure.
		 */
		@Override
		public void onRewardedVideoAdShowFailed(IronSourceError error) {
			// A failed show and an ended video both report finished; the reward arrives only
			// through onRewardedVideoAdRewarded, so finished alone does not mean rewarded.
			OnSuperSonicVideoFinished();
		}

		/**
		 * Invoked each time the user completes a rewarded video.
		 */
		@Override
		public void onRewardedVideoAdEnded() {
			OnSuperSonicVideoFinished();
		}

		/**
		 * Invoked when the video ad starts playing.
		 */
		@Override
		public void onRewardedVideoAdStarted() {

		}

		/**
		 * Invoked when the video ad is clicked.
		 * 
		 * @param placement - the Placement the user was playing.
		 */
		@Override
		public void onRewardedVideoAdClicked(Placement placement) {

		}
	};
		
	public boolean isAdVideoAvailable(){
		// Available only when a video is loaded and the placement is not capped; the placement
		// name must match the one in showRewardedVideo.
		return IronSource.isRewardedVideoAvailable() &&
				!IronSource.isRewardedVideoPlacementCapped("DefaultRewardedVideo");
	}

	public void showRewardedVideo(){
		IronSource.showRewardedVideo("DefaultRewardedVideo");
	}

	public void onResume (Activity activity){
		IronSource.onResume(activity);
	}

	public void onPause (Activity activity){
		IronSource.onPause(activity);
	}

	
	public native void OnSuperSonicVideoFinished();
	public native void OnSuperSonicVideoReward();
	public native void OnSuperSonicVideoAvailable(boolean available);	
}
