/*
 * Setup binds to the store's billing service and reports through its listener whether version 3 is
 * supported. The bound interface in mService is then shared by the worker thread (inventory,
 * consumption) and the calling thread (purchase). A purchase goes from launchPurchaseFlow to the
 * store's screen, then to the host activity's onActivityResult and on to handleActivityResult,
 * linked by mRequestCode and mPurchaseListener. Every outcome is an IabResult whose code is 0 on
 * success, a store response code, or a negative local code listed in getResponseDesc. Call
 * startSetup and wait for success before the other calls, and call dispose when done.
 */
package com.pelleto.core.InAppManager;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.pelleto.core.Common.Logger;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

/**
 * Talks to the Play Store's in-app billing service (version 3) for in-app items: setup, inventory,
 * purchase flow, consumption. Every purchase's signature is checked with the app's public key.
 * The queries and consumptions run in order off the main thread; their listeners are called on the main thread.
 */
public class IabHelper
{
	private static final String TAG = "IabHelper";
	/**
	 * The item type passed to every store call; only in-app items are handled, not subscriptions.
	 */
	private static final String ITEM_TYPE_INAPP = "inapp";
	private static final String RESPONSE_CODE = "RESPONSE_CODE";

	public interface OnIabSetupFinishedListener
	{
		public void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener
	{
		public void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener
	{
		public void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener
	{
		public void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private final Context mContext;
	private final PublicKey mPublicKey;
	/**
	 * Posts listener callbacks from the worker back to the main thread.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	/**
	 * A single thread, so inventory queries and consumptions run one at a time, in the order they
	 * were submitted.
	 */
	private final ExecutorService mWorker = Executors.newSingleThreadExecutor();
	private boolean mDebugLog = false;
	private volatile IInAppBillingService mService; // set on the main thread, used by the worker
	private ServiceConnection mServiceConn;
	/**
	 * Request code of the purchase in progress; handleActivityResult ignores results that carry
	 * any other code.
	 */
	private int mRequestCode;
	/**
	 * Listener of the pending purchase; null when no purchase is pending.
	 */
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context context, String base64PublicKey)
	{
		// The application context outlives any activity, so the helper can keep it and bind the
		// service with it.
		mContext = context.getApplicationContext();
		// A key that fails to decode leaves mPublicKey null, after which verify rejects every
		// purchase.
		mPublicKey = decodePublicKey(base64PublicKey);
	}

	public void enableDebugLogging(boolean enable)
	{
		mDebugLog = enable;
	}

	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		// Setting the package limits the bind intent to the store app.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// If no service matches, the store can't be reached: the listener gets code 3 (billing
		// unavailable) at once, and no connection is made.
		if (mContext.getPackageManager().queryIntentServices(bind, 0).isEmpty())
		{
			listener.onIabSetupFinished(new IabResult(3, "Billing service unavailable on device."));
			return;
		}
		mServiceConn = new ServiceConnection()
		{
			public void onServiceConnected(ComponentName name, IBinder service)
			{
				logDebug("Billing service connected.");
				// ServiceConnection callbacks run on the main thread; the worker sees the new
				// value because the field is volatile.
				mService = IInAppBillingService.Stub.asInterface(service);
				try
				{
					// Asks whether API version 3 supports in-app items for this package; any
					// nonzero answer becomes the setup result's code.
					int response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
					if (response != 0)
						listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
					else
						listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
				}
				catch (RemoteException e)
				{
					listener.onIabSetupFinished(new IabResult(-1001, "RemoteException while setting up in-app billing."));
				}
			}

			public void onServiceDisconnected(ComponentName name)
			{
				logDebug("Billing service disconnected.");
				// Later inventory queries then report code 3 without calling the store.
				mService = null;
			}
		};
		// BIND_AUTO_CREATE starts the service if needed; the result arrives later in
		// onServiceConnected, not here.
		mContext.bindService(bind, mServiceConn, Context.BIND_AUTO_CREATE);
	}

	public void dispose()
	{
		// mServiceConn stays null when setup never bound, as when the service was missing, so
		// there is nothing to unbind.
		if (mServiceConn != null)
			mContext.unbindService(mServiceConn);
		mServiceConn = null;
		mPurchaseListener = null;
		// shutdown lets queued tasks finish, but the executor rejects any task submitted
		// afterwards, so no async call may follow dispose.
		mWorker.shutdown();
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener)
	{
		// Owned purchases only, without item details.
		queryInventoryAsync(false, null, listener);
	}

	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
			final QueryInventoryFinishedListener listener)
	{
		mWorker.execute(() ->
		{
			Inventory inv = new Inventory();
			// Runs on the worker; queryInventory fills inv in place.
			IabResult result = queryInventory(querySkuDetails, moreSkus, inv);
			// On failure the listener gets null rather than a partly filled inventory.
			mMainHandler.post(() -> listener.onQueryInventoryFinished(result, result.isSuccess() ? inv : null));
		});
	}

	private IabResult queryInventory(boolean querySkuDetails, List<String> moreSkus, Inventory inv)
	{
		String packageName = mContext.getPackageName();
		// Not yet connected, or disconnected: code 3 without calling the store.
		if (mService == null)
			return new IabResult(3, "Billing service not connected.");
		try
		{
			// A null continuation token asks for the first page of owned items.
			Bundle owned = mService.getPurchases(3, packageName, ITEM_TYPE_INAPP, null);
			// A missing RESPONSE_CODE counts as 0, as responseCode defines.
			int response = responseCode(owned.get(RESPONSE_CODE));
			if (response != 0)
				return new IabResult(response, "Error refreshing inventory (querying owned items).");
			ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			List<String> skus = new ArrayList<String>();
			// The data and signature lists run in parallel: entry i of one pairs with entry i of
			// the other.
			for (int i = 0; i < data.size(); ++i)
			{
				// Unverified purchases are logged and skipped, so they reach neither the inventory
				// nor the SKU list used for details.
				if (!verify(data.get(i), signatures.get(i)))
				{
					Logger.w(TAG, "Purchase signature verification failed, left out: " + data.get(i));
					continue;
				}
				Purchase purchase = new Purchase(ITEM_TYPE_INAPP, data.get(i), signatures.get(i));
				// Keyed by SKU, so a later purchase with the same SKU replaces an earlier one.
				inv.mPurchaseMap.put(purchase.getSku(), purchase);
				skus.add(purchase.getSku());
			}
			// Without details, the result holds only the verified purchases.
			if (!querySkuDetails)
				return new IabResult(0, "Inventory refresh successful.");

			// Extra SKUs join the owned ones without duplicates, so the store is asked about each
			// SKU once.
			if (moreSkus != null)
				for (String sku : moreSkus)
					if (!skus.contains(sku))
						skus.add(sku);
			// the store answers at most 20 items per request
			for (int from = 0; from < skus.size(); from += 20)
			{
				Bundle query = new Bundle();
				// Example: 45 SKUs go out as batches 0–19, 20–39 and 40–44, with Math.min keeping
				// the last subList in bounds; the sublist is copied because putStringArrayList
				// needs an ArrayList.
				query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus.subList(from, Math.min(from + 20, skus.size()))));
				Bundle details = mService.getSkuDetails(3, packageName, ITEM_TYPE_INAPP, query);
				// A failing batch ends the query with its code; details from earlier batches stay
				// in inv, but the listener gets no inventory.
				response = responseCode(details.get(RESPONSE_CODE));
				if (response != 0)
					return new IabResult(response, "Error refreshing inventory (querying prices of items).");
				for (String json : details.getStringArrayList("DETAILS_LIST"))
				{
					SkuDetails sku = new SkuDetails(json);
					// Keyed by the productId from the item's JSON.
					inv.mSkuMap.put(sku.mSku, sku);
				}
			}
			return new IabResult(0, "Inventory refresh successful.");
		}
		catch (RemoteException e)
		{
			return new IabResult(-1001, "Remote exception while refreshing inventory.");
		}
		catch (JSONException e)
		{
			// Raised when Purchase or SkuDetails can't parse the store's JSON.
			return new IabResult(-1002, "Error parsing JSON response while refreshing inventory.");
		}
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
			String extraData)
	{
		try
		{
			// Runs on the calling thread, unlike the queries; extraData comes back as the
			// purchase's developerPayload.
			Bundle buy = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = responseCode(buy.get(RESPONSE_CODE));
			if (response != 0)
			{
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
			// Recorded only once the store has given a buy intent, so a refused request leaves no
			// purchase pending.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			// The store's screen is started from act; its result comes back through act's
			// onActivityResult, which must pass it on to handleActivityResult.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		}
		catch (IntentSender.SendIntentException e)
		{
			// No result will arrive when the intent wasn't sent, so the pending listener is
			// dropped.
			mPurchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(-1004, "Failed to send intent."), null);
		}
		catch (RemoteException e)
		{
			listener.onIabPurchaseFinished(new IabResult(-1001, "Remote exception while starting purchase flow"), null);
		}
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// False tells the caller the result isn't this helper's, so the caller can handle it
		// itself.
		if (requestCode != mRequestCode || mPurchaseListener == null)
			return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before any callback, so each purchase is reported once and a listener may start
		// a new purchase.
		mPurchaseListener = null;

		// Checks run in this order: cancellation first, whose data may be null, then missing data,
		// then any other result code, then the store's own RESPONSE_CODE.
		if (resultCode == Activity.RESULT_CANCELED)
		{
			listener.onIabPurchaseFinished(new IabResult(-1005, "User canceled."), null);
			return true;
		}
		if (data == null)
		{
			listener.onIabPurchaseFinished(new IabResult(-1002, "Null data in IAB result"), null);
			return true;
		}
		if (resultCode != Activity.RESULT_OK)
		{
			listener.onIabPurchaseFinished(new IabResult(-1006, "Unknown purchase response."), null);
			return true;
		}
		// A RESULT_OK screen can still carry a store error, for example 7 (item already owned).
		int response = responseCode(data.getExtras().get(RESPONSE_CODE));
		if (response != 0)
		{
			listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
			return true;
		}
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		if (purchaseData == null || dataSignature == null)
		{
			listener.onIabPurchaseFinished(new IabResult(-1008, "IAB returned null purchaseData or dataSignature"), null);
			return true;
		}
		Purchase purchase;
		try
		{
			// Parsed before verifying so that the failure message can name the SKU.
			purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, dataSignature);
		}
		catch (JSONException e)
		{
			listener.onIabPurchaseFinished(new IabResult(-1002, "Failed to parse purchase data."), null);
			return true;
		}
		// Data signed with any other key, or any data at all when the key didn't decode, ends as
		// -1003 with no purchase.
		if (!verify(purchaseData, dataSignature))
		{
			listener.onIabPurchaseFinished(new IabResult(-1003, "Signature verification failed for sku " + purchase.getSku()), null);
			return true;
		}
		listener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
	{
		mWorker.execute(() ->
		{
			IabResult result;
			try
			{
				// The purchase token names the purchase to consume.
				int response = mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
				if (response == 0)
					result = new IabResult(0, "Successful consume of sku " + purchase.getSku());
				else
					result = new IabResult(response, "Error consuming sku " + purchase.getSku());
			}
			catch (RemoteException e)
			{
				result = new IabResult(-1001, "Remote exception while consuming. PurchaseInfo: " + purchase.getSku());
			}
			// result isn't effectively final, so it is copied into a final local that the lambda
			// can capture.
			final IabResult consumed = result;
			mMainHandler.post(() -> listener.onConsumeFinished(purchase, consumed));
		});
	}

	/**
	 * Codes 0 to 8 are the store's own responses; the negative codes are the helper's local
	 * errors.
	 */
	public static String getResponseDesc(int code)
	{
		switch (code)
		{
			case 0: return "OK";
			case 1: return "User Canceled";
			case 2: return "Service Unavailable";
			case 3: return "Billing Unavailable";
			case 4: return "Item unavailable";
			case 5: return "Developer Error";
			case 6: return "Error";
			case 7: return "Item Already Owned";
			case 8: return "Item not owned";
			case -1001: return "Remote exception during initialization";
			case -1002: return "Bad response received";
			case -1003: return "Purchase signature verification failed";
			case -1004: return "Send intent failed";
			case -1005: return "User cancelled";
			case -1006: return "Unknown purchase response";
			case -1007: return "Missing token";
			case -1008: return "Unknown error";
			case -1009: return "Subscriptions not available";
			case -1010: return "Invalid consumption attempt";
			case -1011: return "Subscription updates not available";
			default: return "Unknown response code " + code;
		}
	}

	private static int responseCode(Object code)
	{
		// An absent code counts as OK (0); casting to Number accepts any boxed integer type the
		// store puts in the bundle.
		return code == null ? 0 : ((Number)code).intValue();
	}

	private static PublicKey decodePublicKey(String base64PublicKey)
	{
		try
		{
			// Expects a Base64, X.509-encoded RSA public key.
			byte[] key = Base64.decode(base64PublicKey, Base64.DEFAULT);
			return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key));
		}
		catch (Exception e)
		{
			Logger.e(TAG, "The public key can't be decoded: no purchase will verify.");
			return null;
		}
	}

	private boolean verify(String signedData, String signature)
	{
		if (mPublicKey == null)
			return false;
		try
		{
			// SHA1withRSA over the UTF-8 bytes of the exact JSON string the store returned; any
			// change to that string makes verification fail.
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(mPublicKey);
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		}
		catch (Exception e)
		{
			// Any failure, such as bad Base64, counts as unverified rather than throwing.
			return false;
		}
	}

	private void logDebug(String message)
	{
		if (mDebugLog)
			Logger.d(TAG, message);
	}
}
