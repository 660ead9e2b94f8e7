package com.pelleto.core.InAppManager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.appsflyer.AppsFlyerLib;
import com.pelleto.core.Common.GameConfig;
import com.pelleto.core.Common.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InAppManager
{
	private static final String TAG = "InAppManager";
	/**
	 * Shared list from the game config. Every lookup below scans it in order and returns the first
	 * match.
	 */
	public static final List<InApp> inAppsList = GameConfig.getInapsList();
	static final int RC_REQUEST = 10001; // arbitrary code to recognize later
	static final private int mMaxSources = 10;

	public interface MarketSkuProvider
	{
		public String getSku(String baseSku);
	}
	
	private InApp getInAppByGameSku(String gameSkuName)
	{
		// A game sku is mapped through the provider and matched against the base sku, not the
		// market sku. Returns null when nothing matches; the price getters rely on the resulting
		// exception being caught.
		String marketSkuName = marketSkuProvider.getSku(gameSkuName);
		for (int i = 0; i < inAppsList.size(); ++i)
		{
			InApp purchase = inAppsList.get(i);
			if (purchase.getSkuBase().equals(marketSkuName)) { return purchase; }
		}

		return null;
	}

	private InApp getInAppByMarketSku(String marketSkuName)
	{
		for (int i = 0; i < inAppsList.size(); ++i)
		{
			InApp purchase = inAppsList.get(i);
			// This compares against the lower-cased market sku, so a mixed-case argument never
			// matches.
			if (purchase.getSkuMarket().equals(marketSkuName)) { return purchase; }
		}

		return null;
	}

	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
	{
		public void onQueryInventoryFinished(IabResult result, Inventory inventory)
		{
			Logger.d(TAG, "Query inventory finished.");

			if (mHelper == null)
				return;

			if (result.isFailure())
			{
				ShowMessage("billing.android.error.inventy.query", result.toString());
				return;
			}

			Logger.d(TAG, "Query inventory was successful.");

			/*
			 * Check for items we own. Notice that for each purchase, we check
			 * the developer payload to see if it's correct! See
			 * verifyDeveloperPayload().
			 */
			for (int i = 0; i < inAppsList.size(); ++i)
			{
				InApp item = inAppsList.get(i);
				Logger.d(TAG, "Processing: " + item.getSkuMarket());
				Purchase purchase = inventory.getPurchase(item.getSkuMarket());
				// Every owned item is processed again on each query. Unmanaged ones are consumed
				// and managed ones are provided again.
				if (purchase != null && verifyDeveloperPayload(purchase))
				{
					ProcessPurchase(purchase);
				}
			}

			Logger.d(TAG, "Initial inventory query finished;.");
		}
	};

	IabHelper.QueryInventoryFinishedListener mGotPricesListener = new IabHelper.QueryInventoryFinishedListener()
	{
		public void onQueryInventoryFinished(IabResult result, Inventory inventory)
		{
			if (mHelper == null)
				return;

			if (result.isFailure())
			{
				Logger.e(TAG, "Can't get inventory for prices");
				return;
			}

			if (inventory == null)
				return;

			try
			{
				// A sku in the map that is not in inAppsList gives a null item and throws. The
				// catch below then ends the loop, leaving later items unpriced.
				for (Map.Entry<String, SkuDetails> entry : inventory.mSkuMap.entrySet())
				{
					SkuDetails details = entry.getValue();
					InApp item = getInAppByMarketSku(details.mSku);
					// Micros to currency units: 990000 becomes 0.99.
					item.setPrice(details.mPriceAmountMicros / 1e6);
					item.setDisplayValue(details.mPrice);
					item.setCurrencyCode(details.mPriceCurrencyCode);
					Logger.d(TAG, "key: " + item.getSkuMarket() +
							" price: " + item.getPrice() +
							" currency code: " + item.getCurrencyCode());
				}
				Logger.d(TAG, "mGotPricesListener query finished;.");
			}
			catch (Exception e)
			{
				Logger.e(TAG, e);
			}
		}
	};

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
	{
		public void onIabPurchaseFinished(IabResult result, Purchase purchase)
		{
			Logger.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

			if (mHelper == null)
				return;

			if (result.isFailure())
			{
				// -1005: purchase cancelled by the user
				if (result.mResponse != -1005)
					ShowMessage("billing.android.error.purchasing.error", result.toString());
				else
				{
					if (result.mResponse == -1005)
					{
						Logger.d(TAG, "Purchase cancelled, let's make callback");
						UserCancelledNative();
					}
				}
				return;
			}
			else if (!verifyDeveloperPayload(purchase))
			{
				ShowMessage("billing.android.error.bad.payload", "");
				return;
			}

			Logger.d(TAG, "Purchase successful.");

			String marketSku = purchase.getSku();
			InApp item = getInAppByMarketSku(marketSku);

			// Revenue comes from the cached price. If the price query has not finished yet, 0 and
			// a null currency are sent.
			double price = item.getPrice();
			String purchaseType = purchase.getItemType();
			String currency = item.getCurrencyCode();
			String contentId = item.getSkuMarket();
			
			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("af_revenue", price);
			eventValue.put("af_content_type", purchaseType);
			eventValue.put("af_content_id", contentId);
			eventValue.put("af_currency", currency);
			// The attribution event is sent before consumption, so it fires even if consumption
			// later fails.
			AppsFlyerLib.getInstance().trackEvent(mContext, "af_purchase", eventValue);
			
			ProcessPurchase(purchase);
		}
	};

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
	{
		public void onConsumeFinished(Purchase purchase, IabResult result)
		{
			Logger.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

			// if we were disposed of in the meantime, quit.
			if (mHelper == null)
				return;

			// Consumable content is granted only after consumption succeeds. On failure a message
			// is shown and nothing is granted.
			if (result.isSuccess())
			{
				Logger.d(TAG, "Consumption successful. Provisioning.");
				ProvideContent(purchase);
			}
			else
			{
				ShowMessage("billing.android.error.consume.fail", result.toString());
			}
			Logger.d(TAG, "End consumption flow.");
		}
	};

	// The helper object
	private IabHelper mHelper;
	private String mBase64EncodedPublicKey;
	private String mPackageName;
	private Context mContext;
	public MarketSkuProvider marketSkuProvider;

	public void IncrementInstallationSource()
	{
		SharedPreferences GCPreferences = mContext.getSharedPreferences("gcSource", Context.MODE_PRIVATE);
		// The counter is stored as a string and cycles 0 to 9: 9 wraps to 0 instead of 10. A
		// missing or non-numeric value counts as 0, so the next value is 1.
		String Source = GCPreferences.getString("utm_source", "0");

		int sourceNumber = 0;
		try
		{
			sourceNumber = Integer.parseInt(Source);
		}
		catch (NumberFormatException n)
		{
		}
		catch (NullPointerException exc)
		{
		}

		int newSourceNumber = sourceNumber + 1;
		if (newSourceNumber == mMaxSources)
		{
			newSourceNumber = 0;
		}
		// "Fake" is set true on the first call and is never cleared here. The editor commits only
		// when something changed.
		boolean fakeDetected = GCPreferences.getBoolean("Fake", false);
		if (newSourceNumber != sourceNumber || !fakeDetected)
		{
			SharedPreferences.Editor prefEditor = GCPreferences.edit();
			if (newSourceNumber != sourceNumber)
			{
				prefEditor.putString("utm_source", Integer.toString(newSourceNumber));
			}
			if (!fakeDetected)
			{
				prefEditor.putBoolean("Fake", true);
			}
			prefEditor.commit();
		}
	}

	public void CheckPrices()
	{
		List<String> purchasedSkuListToQuery = new ArrayList<String>();
		for (int i = 0; i < inAppsList.size(); ++i)
		{
			InApp item = inAppsList.get(i);
			purchasedSkuListToQuery.add(item.getSkuMarket());
		}
		// Passing true requests sku details. Results arrive in mGotPricesListener, which fills in
		// the prices.
		mHelper.queryInventoryAsync(true, purchasedSkuListToQuery, mGotPricesListener);
		return;
	}

	public native void InitJniBrige();

	private void ShowMessage(String event, String Message)
	{
		Logger.d(TAG, "ShowMessage: " + event + " " + ((Message != null) ? Message : ""));
		// Message may be null. The log substitutes "", but native code receives the value as is.
		ShowBillingErrorMessageNative(event, Message);
	}

	public native void UserCancelledNative();

	public native void ShowBillingErrorMessageNative(String Event, String Message);

	public native void ProvideContentNative(String gameSku, String data, String signature);

	private void ProvideContent(Purchase item)
	{
		String marketSku = item.getSku();
		Logger.d(TAG, "PURCHASE SUCCESSFULL: " + marketSku);
		ProvideContentNative(getInAppByMarketSku(marketSku).getSkuGame(), item.getReceipt(), item.getSignature());
		SharedPreferences GCPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor prefEditor = GCPreferences.edit();
		// The flag goes to the default preferences, not the "gcSource" file.
		prefEditor.putBoolean("IsPaid", true);
		prefEditor.commit();
	}

	public InAppManager(Context context, String publicKey, MarketSkuProvider skuProvider)
	{
		this.marketSkuProvider = skuProvider;
		InitJniBrige();
		mPackageName = context.getPackageName();
		mBase64EncodedPublicKey = publicKey;
		mContext = context;

		// Create the helper, passing it our context and the public key to
		// verify signatures with
		Logger.d(TAG, "Creating IAB helper.");
		mHelper = new IabHelper(mContext, mBase64EncodedPublicKey);

		// enable debug logging (for a production application, you should set
		// this to false).
		mHelper.enableDebugLogging(false);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		Logger.d(TAG, "Starting setup.");
		// Setup is asynchronous, so the inventory and price queries run only after it succeeds.
		// The failure branch runs before the disposal check, so a failure message is shown even
		// after onDestroy.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
		{
			public void onIabSetupFinished(IabResult result)
			{
				Logger.d(TAG, "Setup finished.");

				if (!result.isSuccess())
				{
					// Oh noes, there was a problem.
					ShowMessage("billing.android.error.billing.setup", result.toString());
					return;
				}

				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null)
					return;

				// IAB is fully set up. Now, let's get an inventory of stuff we
				// own.
				Logger.d(TAG, "Setup successful. Querying inventory.");
				// Owned purchases are processed first, then prices are requested.
				mHelper.queryInventoryAsync(mGotInventoryListener);

				CheckPrices();
			}
		});
	}

	/**
	 * After disposal every listener sees mHelper as null and returns without acting.
	 */
	public void onDestroy()
	{
		Logger.d(TAG, "Destroying helper.");
		if (mHelper != null)
		{
			mHelper.dispose();
			mHelper = null;
		}
	}

	public String GetPriceDisplayValue(String sku)
	{
		String priceInfo = "";
		try
		{
			InApp item = getInAppByGameSku(sku);
			priceInfo = item.getDisplayValue();
		}
		catch (Exception e)
		{
			Logger.e(e);
		}
		return priceInfo;
	}

	public double GetPrice(String sku, double defaultPrice)
	{
		double price = defaultPrice;
		try
		{
			InApp item = getInAppByGameSku(sku);
			price = item.getPrice();
		}
		catch (Exception e)
		{
			Logger.e(e);
		}
		return price;
	}

	public String GetCurrencyCode(String sku)
	{
		String currencyCode = "";
		try
		{
			InApp item = getInAppByGameSku(sku);
			currencyCode = item.getCurrencyCode();
		}
		catch (Exception e)
		{
			Logger.e(e);
		}
		return currencyCode;
	}

	public void RestorePurchases()
	{
		Logger.d(TAG, "RestorePurchases");
		((Activity)mContext).runOnUiThread(new Runnable()
		{
			public void run()
			{
				mHelper.queryInventoryAsync(mGotInventoryListener);
			}
		});
	}

	public void InAppPurchase(String skuName)
	{
		Logger.d(TAG, "Launching purchase flow for: " + skuName);

		InApp item = getInAppByGameSku(skuName);
		if (item == null)
		{
			Logger.e(TAG, "Developer error: Can't find sku in the mInApps: " + skuName);
			return;
		}

		String skuNameGlobal = item.getSkuMarket();

		try
		{
			// Any exception from launching is reported through the purchase listener as -1008, so
			// the purchase error message is shown.
			mHelper.launchPurchaseFlow(((Activity)mContext), skuNameGlobal, RC_REQUEST, mPurchaseFinishedListener, "");
		}
		catch (Exception e)
		{
			// -1008: unknown error
			IabResult result = new IabResult(-1008, "Unknown error");
			if (mPurchaseFinishedListener != null)
				mPurchaseFinishedListener.onIabPurchaseFinished(result, null);
		}
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Pass on the activity result to the helper for handling
		Logger.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

		// if we were disposed of in the meantime, quit.
		if (mHelper == null)
		{
			return false;
		}
		// Returns true only when the helper handled the result; other results are left to the
		// caller.
		if (!mHelper.handleActivityResult(requestCode, resultCode, data))
		{
			return false;
		}
		else
		{
			Logger.d(TAG, "onActivityResult handled by IABUtil.");
			return true;
		}
	}

	/**
	 * Verifies the developer payload of a purchase.
	 */
	boolean verifyDeveloperPayload(Purchase p)
	{
		p.getDeveloperPayload();

		/*
		 * TODO: verify that the developer payload of the purchase is correct.
		 * It will be the same one that you sent when initiating the purchase.
		 * 
		 * WARNING: Locally generating a random string when starting a purchase
		 * and verifying it here might seem like a good approach, but this will
		 * fail in the case where the user purchases an item on one device and
		 * then uses your app on a different device, because on the other device
		 * you will not have access to the random string you originally
		 * generated.
		 * 
		 * So a good developer payload has these characteristics:
		 * 
		 * 1. If two different users purchase an item, the payload is different
		 * between them, so that one user's purchase can't be replayed to
		 * another user.
		 * 
		 * 2. The payload must be such that you can verify it even when the app
		 * wasn't the one who initiated the purchase flow (so that items
		 * purchased by the user on one device work on other devices owned by
		 * the user).
		 * 
		 * Using your own server to store and verify developer payloads across
		 * app installations is recommended.
		 */

		return true;
	}

	void ProcessPurchase(Purchase purchase)
	{
		InApp item = getInAppByMarketSku(purchase.getSku());
		if (item == null)
		{
			ShowMessage("billing.android.error.unknown.sku", purchase.getSku());
			return;
		}

		// Unmanaged items are consumed before content is granted. Managed items are granted
		// directly and stay owned.
		if (!item.getIsManaged())
		{
			Logger.d(TAG, "Starting consumption");
			mHelper.consumeAsync(purchase, mConsumeFinishedListener);
		}
		else
		{
			ProvideContent(purchase);
		}
	}
}
