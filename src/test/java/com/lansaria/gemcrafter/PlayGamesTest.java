/*
 * Checks Google Play Games sign-in as the C++ side sees it, through the GameCenterAuthCallback
 * calls in NativeSide.calls: 1 after a granted sign-in and 0 otherwise. restart tears the activity
 * down and builds a new one, so a test can see whether sign-in is tried again at the next start.
 * What carries over between starts lives outside the activity, as the gcGPSDeclined preferences
 * show. Play Games screens are read from the intents the activity started for a result.
 */
package com.lansaria.gemcrafter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.stream.Collectors;

import org.cocos2dx.cpp.NativeSide;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest extends GameHost
{
	private ActivityController<GemCraftAdventure> game;

	/** The sign-in calls the C++ side has received. */
	private static String authCalls()
	{
		// Runs the main loop first, so callbacks posted there are recorded before the calls are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		return NativeSide.calls.stream().filter(c -> c.startsWith("GameCenterAuth")).collect(Collectors.toList()).toString();
	}

	/** Stops the game, starts it again and answers the sign-in calls of that start. */
	private String restart()
	{
		game.pause().stop().destroy();
		// Cleared so that only the new start's sign-in calls are answered.
		NativeSide.calls.clear();
		game = GameHost.start();
		return authCalls();
	}

	/** The next Play Games screen the game opened. */
	private Intent screen(String action)
	{
		// Each call consumes the next started screen, so screens must be read in the order the
		// game opened them.
		Intent screen = shadowOf(game.get()).getNextStartedActivityForResult().intent;
		assertEquals("com.google.android.gms.games." + action, screen.getAction());
		return screen;
	}

	/** The player answers the sign-in screen with result; answers the sign-in calls that follow. */
	private String signIn(int result)
	{
		NativeSide.calls.clear();
		game.get().GoogleGamesAuthenticate();
		shadowOf(game.get()).receiveResult(screen("SIGN_IN"), result, null);
		return authCalls();
	}

	@Test
	public void signInOnDemandPostsShowsAndSignsInAtTheNextStart()
	{
		game = GameHost.start();
		// A first start does not sign in and reports 0.
		assertEquals("[GameCenterAuthCallback(0)]", authCalls());
		assertEquals("[GameCenterAuthCallback(1)]", signIn(Activity.RESULT_OK));
		assertTrue(game.get().GoogleGamesIsAuthenticated());
		game.get().GoogleGamesPostScore("board1", 120);
		game.get().GoogleGamesPostAchievement("ach1", 1);
		game.get().GoogleGamesShowLeaderboards();
		// The leaderboard screen carries each posted score as a string extra keyed by board.
		assertEquals("120", screen("VIEW_LEADERBOARDS").getStringExtra("board1"));
		game.get().GoogleGamesShowAchievements();
		assertEquals("true", screen("VIEW_ACHIEVEMENTS").getStringExtra("ach1"));
		assertEquals("[GameCenterAuthCallback(1)]", restart());
	}

	@Test
	public void declinedOrDisconnectedPlayerIsNotSignedInAtTheNextStart()
	{
		game = GameHost.start();
		assertEquals("[GameCenterAuthCallback(0)]", signIn(Activity.RESULT_CANCELED));
		// After a declined sign-in, the next start sends no callback at all, not even 0.
		assertEquals("[]", restart());
		signIn(Activity.RESULT_OK);
		assertEquals("[GameCenterAuthCallback(1)]", restart());
		game.get().GoogleGamesDisconnect();
		assertEquals("[]", restart());
		// Disconnecting is stored like a decline, in the ConnectionDeclined flag.
		assertTrue(game.get().getSharedPreferences("gcGPSDeclined", Context.MODE_PRIVATE).getBoolean("ConnectionDeclined", false));
	}
}
