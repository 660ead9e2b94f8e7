// Stand-in for Google Play services' GoogleApiClient, the connection to the Play Games sign-in service:
// a player who signed in on this install stays signed in until signed out; the player's data is kept here.
package com.google.android.gms.common.api;

import android.content.Context;
import android.content.SharedPreferences;

public class GoogleApiClient
{
	private final SharedPreferences mPlayer;
	private boolean mConnected;

	public GoogleApiClient(Context context)
	{
		mPlayer = context.getSharedPreferences("play_games_player", Context.MODE_PRIVATE);
	}

	public boolean connect()
	{
		// Synchronous here; the real connect returns nothing and completes later.
		mConnected = mPlayer.getBoolean("signed_in", false);
		return mConnected;
	}

	public void disconnect()
	{
		mConnected = false;
	}

	public boolean isConnected()
	{
		return mConnected;
	}

	public void signIn()
	{
		mPlayer.edit().putBoolean("signed_in", true).commit();
		mConnected = true;
	}

	public void signOut()
	{
		mPlayer.edit().putBoolean("signed_in", false).commit();
		mConnected = false;
	}

	public SharedPreferences getPlayer()
	{
		return mPlayer;
	}
}
