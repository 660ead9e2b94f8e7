package com.pelleto.core.InAppManager;

import org.json.JSONException;
import org.json.JSONObject;

/** An item's details as the Play Store lists them (its JSON): SKU and price. */
public class SkuDetails
{
	String mSku;
	String mPrice;
	long mPriceAmountMicros;
	String mPriceCurrencyCode;

	SkuDetails(String json) throws JSONException
	{
		JSONObject o = new JSONObject(json);
		mSku = o.optString("productId");
		mPrice = o.optString("price");
		// Missing fields give "" or 0. In micros, 1990000 means 1.99.
		mPriceAmountMicros = o.optLong("price_amount_micros");
		mPriceCurrencyCode = o.optString("price_currency_code");
	}
}
