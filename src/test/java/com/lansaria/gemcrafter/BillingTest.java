/*
 * Drives purchases through InAppManager against a store installed by GameHost, with an RSA key
 * pair made here to sign them. A test starts the game and may build a second InAppManager that
 * knows the test's public key. A purchase starts the store screen, lets the store end it and
 * passes the result to onActivityResult, then checks the expected native calls. The tests cover
 * cancelled and paid purchases, refused signatures, a missing billing service, owned items at
 * setup and on restore, store prices, and the installation source suffix on SKUs.
 */
package com.lansaria.gemcrafter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation.ActivityResult;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.android.vending.billing.PlayStore;
import com.pelleto.core.InAppManager.InApp;
import com.pelleto.core.InAppManager.InAppManager;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import org.cocos2dx.cpp.NativeSide;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingTest extends GameHost
{
	private static final String GEMS = "com.lansaria.gembox.inapp2";
	/**
	 * Made once and kept in static fields, shared by every test; purchases signed with others must
	 * fail verification.
	 */
	private static KeyPair keys, others;
	private PlayStore store;
	private GemCraftAdventure game;
	private ActivityResult ended;

	@Before
	public void setUp() throws Exception
	{
		if(keys == null)
		{
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			keys = generator.generateKeyPair();
			others = generator.generateKeyPair();
		}
		for(InApp item : InAppManager.inAppsList) // static: the prices stay from earlier tests
		{
			item.setPrice(0);
			item.setDisplayValue(null);
			item.setCurrencyCode(null);
		}
	}

	/** Starts the game; answers the InAppManager that CoreActivity built (GameConfig's placeholder key). */
	private InAppManager startGame()
	{
		game = GameHost.start().get();
		return NativeSide.bridge(InAppManager.class);
	}

	/** An InAppManager built as CoreActivity builds it, with the test's public key, once set up. */
	private InAppManager withTestKey()
	{
		InAppManager billing = new InAppManager(game, Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP),
				game.new DefaultMarketSkuProvider(game));
		// Running the main looper's queued tasks lets setup finish before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
		return billing;
	}

	/** Buys sku; the store's purchase screen ends and its result goes to billing. Answers the screen. */
	private Intent buy(InAppManager billing, String sku) throws Exception
	{
		billing.InAppPurchase(sku);
		Intent screen = shadowOf(game).getNextStartedActivity();
		// Without payNext, the screen ends as cancelled, as the first test shows.
		ended = store.end(screen);
		// The request code is taken from the intent-sender request, the route that
		// startIntentSenderForResult takes.
		billing.onActivityResult(shadowOf(game).getLastIntentSenderRequest().requestCode, ended.getResultCode(),
				ended.getResultData());
		return screen;
	}

	@Test
	public void cancelledThenPaidPurchaseIsProvided() throws Exception
	{
		store = GameHost.installPlayStore();
		startGame();
		InAppManager billing = withTestKey();
		buy(billing, GEMS);
		assertTrue(GameHost.received("UserCancelledNative()"));

		store.payNext(keys.getPrivate());
		buy(billing, GEMS);
		Intent bought = ended.getResultData();
		// The native call carries the exact purchase data and signature the store returned.
		assertTrue(GameHost.received("ProvideContentNative(" + GEMS + ", " + bought.getStringExtra("INAPP_PURCHASE_DATA")
				+ ", " + bought.getStringExtra("INAPP_DATA_SIGNATURE") + ")"));
		// A provided purchase also sets IsPaid in the default preferences.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(game).getBoolean("IsPaid", false));
	}

	@Test
	public void unverifiedPurchaseIsRefused() throws Exception
	{
		store = GameHost.installPlayStore();
		InAppManager billing = startGame(); // GameConfig's placeholder key verifies nothing
		// Signed with the matching private key, yet checked against the placeholder key, so
		// verification fails.
		store.payNext(keys.getPrivate());
		buy(billing, GEMS);
		assertTrue(GameHost.received("ShowBillingErrorMessageNative(billing.android.error.purchasing.error, Signature"));
		assertFalse(NativeSide.calls.toString().contains("ProvideContentNative"));
	}

	@Test
	public void withoutBillingServiceSetupFails()
	{
		InAppManager billing = startGame();
		// Without installPlayStore there is no billing service, so setup fails and a later restore
		// reports an inventory error too.
		assertTrue(GameHost.received("ShowBillingErrorMessageNative(billing.android.error.billing.setup, "));
		billing.RestorePurchases();
		assertTrue(GameHost.received("ShowBillingErrorMessageNative(billing.android.error.inventy.query, "));
	}

	@Test
	public void ownedVerifiedItemsAreConsumedAndProvidedAtSetupAndOnRestore() throws Exception
	{
		store = GameHost.installPlayStore();
		// Owned before the game starts, so setup consumes and provides it.
		store.own(GEMS, keys.getPrivate());
		startGame();
		InAppManager billing = withTestKey();
		assertTrue(GameHost.received("ProvideContentNative(" + GEMS + ", "));

		NativeSide.calls.clear();
		store.own(GEMS, keys.getPrivate());
		// Signed with the other key, so restore leaves it out and no call mentions inapp3.
		store.own("com.lansaria.gembox.inapp3", others.getPrivate());
		billing.RestorePurchases();
		assertTrue(GameHost.received("ProvideContentNative(" + GEMS + ", "));
		assertFalse(NativeSide.calls.toString().contains("inapp3"));
	}

	@Test
	public void pricesComeFromTheStoreAfterSetup() throws Exception
	{
		store = GameHost.installPlayStore();
		store.addProduct(GEMS, "$1.99", 1990000, "USD");
		InAppManager billing = startGame();
		// Prices arrive asynchronously after setup, so the test waits until the currency shows.
		GameHost.await(() -> "USD".equals(billing.GetCurrencyCode(GEMS)));
		assertEquals("USD", billing.GetCurrencyCode(GEMS));
		assertEquals("$1.99", billing.GetPriceDisplayValue(GEMS));
		// 1,990,000 micros is 1.99; for a known SKU the default argument 5 is ignored.
		assertEquals(1.99, billing.GetPrice(GEMS, 5), 1e-9);

		// Unknown SKUs give the default price and empty strings.
		assertEquals(5, billing.GetPrice("unknown", 5), 0);
		assertEquals("", billing.GetPriceDisplayValue("unknown"));
		assertEquals("", billing.GetCurrencyCode("unknown"));
	}

	@Test
	public void installationSourceStepsTheSkuAndWrapsAfterNine() throws Exception
	{
		store = GameHost.installPlayStore();
		InAppManager billing = startGame();
		// At source 0 the SKU goes to the store unchanged.
		assertEquals("com.lansaria.gembox.inapp1", buy(billing, "com.lansaria.gembox.inapp1").getStringExtra("sku"));
		billing.IncrementInstallationSource();
		// After one increment the source is 1 and the store gets GEMS.s1.
		assertEquals(GEMS + ".s1", buy(billing, GEMS).getStringExtra("sku"));
		// A _sale SKU keeps its name whatever the source.
		assertEquals(GEMS + "_sale", buy(billing, GEMS + "_sale").getStringExtra("sku"));
		for(int i = 2; i <= 9; i++)
			billing.IncrementInstallationSource();
		assertEquals(GEMS + ".s9", buy(billing, GEMS).getStringExtra("sku"));
		// The tenth increment wraps the stored utm_source back to 0, so SKUs go out plain again.
		billing.IncrementInstallationSource();
		assertEquals("0", game.getSharedPreferences("gcSource", 0).getString("utm_source", null));
		assertEquals(GEMS, buy(billing, GEMS).getStringExtra("sku"));
		billing.InAppPurchase("com.lansaria.gembox.unknown");
		// An unknown SKU starts no store screen.
		assertNull(shadowOf(game).getNextStartedActivity());
	}
}
