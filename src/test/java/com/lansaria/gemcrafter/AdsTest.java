/*
 * Runs the game activity under Robolectric through GameHost and checks how it uses its ad and
 * analytics services. A first back press closes a shown interstitial, rewarded video callbacks
 * reach the native side, and only events with valid JSON are recorded, with none after destroy. An
 * engagement answer holding an image opens the image message screen, whose result comes back as an
 * action or cancel call.
 */
package com.lansaria.gemcrafter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.deltadna.android.sdk.DDNA;
import com.deltadna.android.sdk.ImageMessageActivity;
import com.lansaria.ChartboostService;
import com.lansaria.DeltaDNAService;

import java.util.Map;

import org.cocos2dx.cpp.NativeSide;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class AdsTest extends GameHost
{
	/**
	 * An engagement answer with an image; the finished call must carry it verbatim.
	 */
	private static final String IMAGE = "{\"parameters\":{},\"image\":{\"url\":\"gems.png\"}}";

	private ActivityController<GemCraftAdventure> game;
	private DeltaDNAService ddna;

	@Before
	public void setUp()
	{
		game = GameHost.start();
		// Read once the activity exists, because onCreate builds the service.
		ddna = game.get().mDeltaDNAService;
	}

	@Test
	public void backPressClosesTheInterstitialFirst()
	{
		game.get().mChartboostService.showInterstital(ChartboostService.LOCATION_LEVEL_COMPLETE);
		game.get().onBackPressed();
		// The first press goes to the interstitial; only the second finishes the activity.
		assertFalse(game.get().isFinishing());
		game.get().onBackPressed();
		assertTrue(game.get().isFinishing());
	}

	@Test
	public void rewardedVideoBecomesAvailableAndRewards()
	{
		assertTrue(GameHost.received("OnSuperSonicVideoAvailable(true)"));
		assertTrue(game.get().mSuperSonicService.isAdVideoAvailable());
		game.get().mSuperSonicService.showRewardedVideo();
		assertTrue(GameHost.received("OnSuperSonicVideoFinished()"));
		assertTrue(GameHost.received("OnSuperSonicVideoReward()"));
	}

	@Test
	public void eventsAreRecordedBadJsonDroppedAndNothingAfterDestroy()
	{
		ddna.recordEvent("levelUp", "{\"level\":3,\"gem\":\"ruby\"}");
		// Parameters that don't parse: the event is dropped, so the count stays at 1.
		ddna.recordEvent("broken", "{level:");
		assertEquals(1, DDNA.instance().getEvents().size());
		assertEquals("levelUp", DDNA.instance().getEvents().get(0).name);
		assertEquals(Map.of("level", 3, "gem", "ruby"), DDNA.instance().getEvents().get(0).params);
		assertEquals(ddna.getUserId(), ddna.getUserId());

		// Runs the rest of the lifecycle; after onDestroy the analytics SDK is stopped and a later
		// event isn't recorded.
		game.pause().stop().destroy();
		assertFalse(DDNA.instance().isStarted());
		ddna.recordEvent("late", "{}");
		assertEquals(1, DDNA.instance().getEvents().size());
	}

	/** Asks for an engagement at the shop, whose answer holds an image: the image message opens. */
	private IntentForResult imageMessage()
	{
		// Cleared so that the checks below see only this engagement's calls.
		NativeSide.calls.clear();
		ddna.requestEngagement(game.get(), "shop", "{\"coins\":5}");
		assertTrue(GameHost.received("DDNAEngagementRequestFinished(true, " + IMAGE + ")"));
		assertTrue(GameHost.received("DDNAEngagementReceived(shop)"));
		IntentForResult screen = shadowOf(game.get()).getNextStartedActivityForResult();
		// Started for a result with DeltaDNAService.REQUEST_CODE, which GemCraftAdventure routes
		// back to the service.
		assertEquals(DeltaDNAService.REQUEST_CODE, screen.requestCode);
		assertEquals(ImageMessageActivity.class.getName(), screen.intent.getComponent().getClassName());
		return screen;
	}

	@Test
	public void engagementShowsItsImageMessageAndReportsActionCancelOrError()
	{
		ddna.requestEngagement(game.get(), "home", "{}");
		assertTrue(GameHost.received("DDNAEngagementRequestFinished(true, {\"parameters\":{}})"));
		// An answer without an image starts no screen and sends no received call.
		assertNull(shadowOf(game.get()).getNextStartedActivityForResult());
		assertFalse(NativeSide.calls.toString().contains("DDNAEngagementReceived"));

		DDNA.instance().setDecision("shop", IMAGE);
		// The screen's result is fed back as the game would get it; the action and value extras
		// become DDNAEngagementRequestAction(action, buy).
		shadowOf(game.get()).receiveResult(imageMessage().intent, Activity.RESULT_OK, new Intent()
				.putExtra(ImageMessageActivity.EXTRA_ACTION, "action").putExtra(ImageMessageActivity.EXTRA_VALUE, "buy"));
		assertTrue(GameHost.received("DDNAEngagementRequestAction(action, buy)"));
		shadowOf(game.get()).receiveResult(imageMessage().intent, Activity.RESULT_CANCELED, null);
		assertTrue(GameHost.received("DDNAEngagementRequestCanceled()"));

		// A decision that isn't JSON makes the request report false with the JSONException.
		DDNA.instance().setDecision("shop", "<html>");
		ddna.requestEngagement(game.get(), "shop", "{}");
		assertTrue(GameHost.received("DDNAEngagementRequestFinished(false, org.json.JSONException"));
	}
}
