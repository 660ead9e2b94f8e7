package com.pelleto.core.InAppManager;

import java.util.HashMap;
import java.util.Map;

/** What an inventory query found: the owned, verified purchases and the details of the queried items. */
public class Inventory
{
	/**
	 * Both maps are keyed by SKU and filled by IabHelper.
	 */
	Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
	Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	/**
	 * Null when the SKU is not owned or its purchase did not verify.
	 */
	public Purchase getPurchase(String sku)
	{
		return mPurchaseMap.get(sku);
	}
}
