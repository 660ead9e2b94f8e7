/*
 * Parses the store's purchase JSON once but keeps the exact original string and signature, so they
 * can be verified or passed on unchanged. optString turns each missing field into an empty string.
 */
package com.pelleto.core.InAppManager;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase as the Play Store reports it: the purchase data (JSON) it signed, and its signature. */
public class Purchase
{
	private final String mItemType;
	private final String mOriginalJson;
	private final String mSignature;
	private final String mSku;
	private final String mDeveloperPayload;
	private final String mToken;

	/**
	 * Package-private, so purchases are built only within this package; JSON that doesn't parse
	 * throws JSONException.
	 */
	Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException
	{
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mItemType = itemType;
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		mSku = o.optString("productId");
		mDeveloperPayload = o.optString("developerPayload");
		mToken = o.optString("purchaseToken");
	}

	public String getItemType()
	{
		return mItemType;
	}

	public String getSku()
	{
		return mSku;
	}

	public String getDeveloperPayload()
	{
		return mDeveloperPayload;
	}

	/**
	 * Package-private: the token stays within the package, where consumption uses it.
	 */
	String getToken()
	{
		return mToken;
	}

	public String getReceipt()
	{
		return mOriginalJson;
	}

	public String getSignature()
	{
		return mSignature;
	}
}
