// Stand-in for Google Play Games' BaseGameUtils GameHelper (a sign-in service): it connects at start when asked to,
// opens the sign-in screen for a result, and tells its listener how sign-in ended (a cancelled screen is declined).
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public class GameHelper
{
	public static final int RC_SIGN_IN = 9001;

	public interface GameHelperListener
	{
		void onSignInFailed();

		void onSignInSucceeded();

		void onSignInCancelled();
	}

	private final Activity mActivity;
	private GameHelperListener mListener;
	private GoogleApiClient mClient;
	private boolean mConnectOnStart = true;
	private boolean mDebugLog = false;

	/**
	 * clientsToUse is ignored here, while BaseGameUtils uses it to choose the APIs it connects.
	 */
	public GameHelper(Activity activity, int clientsToUse)
	{
		mActivity = activity;
	}

	public void setup(GameHelperListener listener)
	{
		mListener = listener;
		mClient = new GoogleApiClient(mActivity);
	}

	public void enableDebugLog(boolean enabled)
	{
		mDebugLog = enabled;
	}

	public void setConnectOnStart(boolean connectOnStart)
	{
		mConnectOnStart = connectOnStart;
	}

	public void onStart(Activity activity)
	{
		if(!mConnectOnStart)
			return;
		debugLog("connecting");
		// This stub connects and reports to the listener inside onStart, while the real helper's
		// connection ends later through GoogleApiClient callbacks.
		if(mClient.connect())
			mListener.onSignInSucceeded();
		else
			mListener.onSignInFailed();
	}

	public void onStop()
	{
		mClient.disconnect();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(requestCode != RC_SIGN_IN)
			return;
		debugLog("sign-in result " + resultCode);
		if(resultCode == Activity.RESULT_OK)
		{
			mClient.signIn();
			mListener.onSignInSucceeded();
		}
		else
		{
			if(resultCode == Activity.RESULT_CANCELED)
				mListener.onSignInCancelled();
			mListener.onSignInFailed();
		}
	}

	public boolean isSignedIn()
	{
		return mClient.isConnected();
	}

	public void beginUserInitiatedSignIn()
	{
		mActivity.startActivityForResult(new Intent("com.google.android.gms.games.SIGN_IN"), RC_SIGN_IN);
	}

	public void disconnect()
	{
		mClient.signOut();
	}

	public GoogleApiClient getApiClient()
	{
		return mClient;
	}

	private void debugLog(String message)
	{
		if(mDebugLog)
			Log.d("GameHelper", message);
	}
}
