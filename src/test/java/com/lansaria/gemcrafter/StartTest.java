/*
 * Starts the game as a device would and checks what its start wires up: the objects the C++ side
 * reaches through NativeSide.bridge, the GL view, the analytics and Wappier SDKs, and the first
 * calls sent to C++. The other tests call the game's helpers directly (Flurry logging, device
 * facts, file copy, URL encoding and sharing intents). They read the outcome from Robolectric's
 * shadows: log lines, started activities and their extras. app builds a ResolveInfo so the package
 * manager finds an app for an intent, which changes which intent the game starts.
 */
package com.lansaria.gemcrafter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.view.ViewGroup;

import com.deltadna.android.sdk.DDNA;
import com.pelleto.core.Activity.CoreActivity;
import com.pelleto.core.Common.Logger;
import com.pelleto.core.FbWrapper.FbWrapper;
import com.pelleto.core.FlurryWrapper.FlurryWrapper;
import com.pelleto.core.InAppManager.InAppManager;
import com.pelleto.core.LocalNotificationsManager.LocalNotificationsManager;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

import org.cocos2dx.cpp.NativeSide;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import sdk.wappier.com.Wappier;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends GameHost
{
	@Test
	public void theGameStartsEveryServiceAndStops()
	{
		// Installed before the start so that billing setup finds a service; the last assertion
		// checks that no billing error reached C++.
		GameHost.installPlayStore();
		ActivityController<GemCraftAdventure> controller = GameHost.start();
		GemCraftAdventure game = controller.get();
		// The bridge hands out the game activity itself for CoreActivity.
		assertSame(game, NativeSide.bridge(CoreActivity.class));
		for(Class<?> bridged : new Class<?>[] { InAppManager.class, FbWrapper.class, FlurryWrapper.class, LocalNotificationsManager.class })
			assertTrue(bridged.getSimpleName(), NativeSide.bridge(bridged) != null);
		ViewGroup content = game.findViewById(android.R.id.content);
		// The Cocos2d GL view must be the content view's first child.
		assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		assertTrue(DDNA.instance().isStarted());
		assertSame(game, Wappier.sContext);
		// received runs the main loop for up to 10 s, which gives services that start
		// asynchronously time to answer.
		assertTrue(GameHost.received("GameCenterAuthCallback(0)"));
		assertTrue(GameHost.received("OnSuperSonicVideoAvailable(true)"));
		controller.pause().stop().destroy();
		assertFalse(DDNA.instance().isStarted());
		// With nothing matching, received waits the full 10 s before giving false; the call list
		// is the failure message.
		assertFalse(NativeSide.calls.toString(), GameHost.received("ShowBillingErrorMessageNative"));
	}

	@Test
	public void flurryGetsSessionsVersionUserAndEventsAndRefusesParamsThatAreNotAHashMap()
	{
		GameHost.start();
		FlurryWrapper flurry = NativeSide.bridge(FlurryWrapper.class);
		// Logging is on only around these calls, so the lines read from ShadowLog come from them.
		Logger.setLogEnabled(true);
		flurry.AnalyticsStartSession("level");
		flurry.AnalyticsSetAppVersion("1.4.1");
		flurry.AnalyticsSetUserId("player");
		flurry.AnalyticsEventSend("started");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("level", "3");
		flurry.AnalyticsEventSendWithParams("won", params);
		flurry.AnalyticsEventSendWithParams("lost", "level=3");
		flurry.onStop();
		Logger.setLogEnabled(false);
		List<String> lines = ShadowLog.getLogsForTag("GemCraftAdventure").stream().map(l -> l.msg).toList();
		// Each HashMap entry is logged as its key and value.
		assertTrue(lines.toString(), lines.contains("key: level value: 3"));
		// A String given as params is refused, and its line must be the last one under this tag,
		// so onStop adds none after it.
		assertEquals("params NOT instanceof HashMap!", lines.get(lines.size() - 1));
	}

	@Test
	public void deviceFactsAndMultitouch()
	{
		GemCraftAdventure game = GameHost.start().get();
		assertEquals("1.4.1;1", game.getApplicationVersion());
		// US here and en_US below come from Robolectric's default locale.
		assertEquals("US", game.getCountry());
		// The storage path is expected to end with a slash.
		assertEquals(game.getExternalFilesDir(null).getAbsolutePath() + "/", game.getExternalStoragePath());
		assertEquals(Build.VERSION.RELEASE, game.getOSVersion());
		assertEquals("en_US", game.getLanguage());
		SystemClock.setCurrentTimeMillis(1796904960000L);
		// 1796904960000 ms set on the clock must read back as 1796904960 s, the milliseconds
		// divided by 1000.
		assertEquals(1796904960, game.TimestampSecondsGet());
		assertTrue(game.MultitouchGet());
		game.MultitouchSet(false);
		assertFalse(game.MultitouchGet());
	}

	@Test
	public void linksAndSharing() throws Exception
	{
		GemCraftAdventure game = GameHost.start().get();
		File picture = new File(game.getFilesDir(), "shot.png");
		Files.write(picture.toPath(), new byte[] { 1, 2, 3 });
		File copy = new File(game.getFilesDir(), "copy.png");
		CoreActivity.copyFile(picture, copy);
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(copy.toPath()));
		// Form encoding: a space becomes + and & becomes %26.
		assertEquals("gem+craft%26more", CoreActivity.urlEncode("gem craft&more"));

		game.SocialShareTwitter("my gems", picture.getPath());
		// With no Twitter app installed, sharing falls back to the web intent with only the text
		// in its query.
		assertEquals("https://twitter.com/intent/tweet?text=my+gems", shadowOf(game).getNextStartedActivity().getDataString());
		Intent tweetIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?text=my+gems"));
		// Registering an app for that web intent makes the game target its package and attach the
		// picture.
		shadowOf(game.getPackageManager()).addResolveInfoForIntent(tweetIntent, app("com.twitter.android"));
		game.SocialShareTwitter("my gems", picture.getPath());
		Intent tweet = shadowOf(game).getNextStartedActivity();
		assertEquals("com.twitter.android", tweet.getPackage());
		assertEquals("my gems", tweet.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(tweet.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/shot.png"));

		// Recipients and attachments are comma lists; the missing file is dropped, which leaves
		// one attachment.
		game.MailWrite("a@b.c,d@e.f", "Gems", "Look", picture.getPath() + ",/missing.png");
		// The mail intent comes wrapped in the started intent under EXTRA_INTENT.
		Intent mail = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "a@b.c", "d@e.f" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Look", mail.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(1, mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

		game.BrowserShow("https://lansaria.com");
		assertEquals("https://lansaria.com", shadowOf(game).getNextStartedActivity().getDataString());
		game.OpenPlayStorePageForCurrentApp();
		// With nothing to handle the market link, no activity is started.
		assertNull(shadowOf(game).getNextStartedActivity());
		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lansaria.gemcrafter"));
		shadowOf(game.getPackageManager()).addResolveInfoForIntent(market, app("com.android.vending"));
		game.OpenPlayStorePageForCurrentApp();
		assertEquals(market.getData(), shadowOf(game).getNextStartedActivity().getData());
	}

	private static ResolveInfo app(String packageName)
	{
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = packageName + ".Main";
		return info;
	}
}
