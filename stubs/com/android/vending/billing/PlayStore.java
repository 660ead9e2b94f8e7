// Stand-in for the Play Store app's in-app billing service (com.android.vending, billing API 3, in-app items).
package com.android.vending.billing;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers unpaid: no catalogue, owns nothing, and its purchase screen ends cancelled. Only a test's own calls add a
 * catalogue entry (addProduct), an owned purchase (own), or pay the next purchase screen (payNext), signed with its key.
 */
public class PlayStore extends IInAppBillingService.Stub
{
	private static final String PURCHASE_SCREEN = "com.android.vending.billing.PURCHASE";

	private final Context mContext;
	private final Map<String, String> mCatalogue = new LinkedHashMap<String, String>();
	private final Map<String, String[]> mOwned = new LinkedHashMap<String, String[]>();
	private PrivateKey mPayer;

	public PlayStore(Context context)
	{
		mContext = context;
	}

	/** The catalogue lists sku at a price: its display string, micros and currency code. */
	public synchronized void addProduct(String sku, String price, long priceMicros, String currency) throws JSONException
	{
		mCatalogue.put(sku, new JSONObject().put("productId", sku).put("price", price)
				.put("price_amount_micros", priceMicros).put("price_currency_code", currency).toString());
	}

	/** The user owns sku, bought earlier; its purchase data is signed with key. */
	public synchronized void own(String sku, PrivateKey key) throws Exception
	{
		buy(sku, "", key);
	}

	/** The next purchase screen is paid: it ends with the purchase, signed with key. */
	public synchronized void payNext(PrivateKey key)
	{
		mPayer = key;
	}

	/** How the purchase screen ends: RESULT_OK with the signed purchase (now owned) if paid, else RESULT_CANCELED. */
	public synchronized Instrumentation.ActivityResult end(Intent screen) throws Exception
	{
		if (mPayer == null)
			return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
		String[] bought = buy(screen.getStringExtra("sku"), screen.getStringExtra("developerPayload"), mPayer);
		mPayer = null;
		return new Instrumentation.ActivityResult(Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", bought[1]).putExtra("INAPP_DATA_SIGNATURE", bought[2]));
	}

	private String[] buy(String sku, String developerPayload, PrivateKey key) throws Exception
	{
		String token = UUID.randomUUID().toString();
		String data = new JSONObject().put("orderId", "GPA." + token.substring(0, 8))
				.put("packageName", mContext.getPackageName()).put("productId", sku)
				.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
				.put("developerPayload", developerPayload).put("purchaseToken", token).toString();
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(key);
		signer.update(data.getBytes("UTF-8"));
		String[] purchase = new String[] { sku, data, Base64.encodeToString(signer.sign(), Base64.NO_WRAP) };
		mOwned.put(token, purchase);
		return purchase;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type)
	{
		// Subscriptions ("subs") get 3 here. The Play Store supports them under API 3.
		return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
	}

	@Override
	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
	{
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST"))
			if (mCatalogue.containsKey(sku))
				details.add(mCatalogue.get(sku));
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", 0);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		// Answers 0 for any sku, even one that is unlisted or already owned. The Play Store
		// answers 4 or 7 for those.
		Intent screen = new Intent(PURCHASE_SCREEN).setPackage("com.android.vending").putExtra("sku", sku)
				.putExtra("developerPayload", developerPayload);
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", 0);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, screen,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		return answer;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
	{
		ArrayList<String> skus = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		// Ignores type and continuationToken and lists every owned item in one page. The Play
		// Store filters by type and may page.
		for (String[] purchase : mOwned.values())
		{
			skus.add(purchase[0]);
			data.add(purchase[1]);
			signatures.add(purchase[2]);
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", 0);
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return answer;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken)
	{
		return mOwned.remove(purchaseToken) != null ? 0 : 8;
	}
}
