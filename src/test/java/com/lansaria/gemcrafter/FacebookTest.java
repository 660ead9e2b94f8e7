/*
 * Drives the Facebook bridge as the C++ side would, reaching it through NativeSide.bridge on a
 * game started by GameHost. It then checks what comes back: the calls recorded in NativeSide.calls
 * and the SDK's active Session. The login screen's result is played back through Robolectric's
 * activity shadow, and each dialog is taken as the latest one shown and finished directly. Calls
 * are cleared before any step whose outcome is checked by an absent call, or by a call that was
 * already recorded earlier.
 */
package com.lansaria.gemcrafter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.pelleto.core.FbWrapper.FbWrapper;

import org.cocos2dx.cpp.NativeSide;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest extends GameHost
{
	private GemCraftAdventure game;
	private FbWrapper fb;

	@Before
	public void setUp()
	{
		game = GameHost.start().get();
		fb = NativeSide.bridge(FbWrapper.class);
	}

	/** Plays Facebook's login screen that AuthFb started: it ends with result and data. */
	private void answerLogin(int result, Intent data)
	{
		IntentForResult screen = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(64206, screen.requestCode);
		shadowOf(game).receiveResult(screen.intent, result, data);
	}

	@Test
	public void loginSendsTheTokenLogoutClosesAndACancelledLoginSendsNothing()
	{
		fb.AuthFb();
		answerLogin(Activity.RESULT_OK, new Intent().putExtra("access_token", "tok").putExtra("user_id", "42"));
		// received keeps running the main loop for up to 10 s and matches by prefix; the expected
		// call gives the user id before the token.
		assertTrue(GameHost.received("fbSdkReceivedNewToken(42, tok)"));
		fb.LogoutFb();
		assertTrue(Session.getActiveSession().isClosed());

		// Cleared so that the later check for no fbSdk call sees only what the cancelled login
		// sends.
		NativeSide.calls.clear();
		fb.AuthFb();
		answerLogin(Activity.RESULT_CANCELED, null);
		// Runs pending main-loop work, so any callback the cancelled login posts is recorded
		// before the negative check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Session.getActiveSession().isClosed());
		assertFalse(NativeSide.calls.toString().contains("fbSdk"));
	}

	private WebDialog picker()
	{
		// Each call opens a new picker dialog, so every outcome below runs on its own dialog.
		fb.friendPicker("Title", "Help me", "", 1);
		WebDialog dialog = (WebDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void dialogsShowAndFriendPickerEndsInTheChosenIdsOrNothing()
	{
		fb.shareImage("pic.png", "link");
		// Each dialog is told apart by its title: feed for sharing, apprequests for invites.
		assertEquals("feed", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
		fb.inviteFriends("Title", "Play with me", "1,2");
		assertEquals("apprequests", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		Bundle chosen = new Bundle();
		chosen.putString("request", "9");
		chosen.putString("to[0]", "id1");
		chosen.putString("to[1]", "id2");
		picker().complete(chosen, null);
		// Expected: true, then the to[n] ids joined by commas.
		assertTrue(GameHost.received("fbSdkFriendsSelected(true, id1,id2)"));
		picker().cancel();
		assertTrue(GameHost.received("fbSdkFriendsSelected(false, )"));
		// Cleared because the cancel above already recorded this same call, so received would pass
		// even if the error path sent nothing.
		NativeSide.calls.clear();
		picker().complete(null, new FacebookException("network"));
		assertTrue(GameHost.received("fbSdkFriendsSelected(false, )"));
	}
}
