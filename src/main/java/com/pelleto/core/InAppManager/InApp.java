/*
 * Holds one purchasable item. Its game SKU, base SKU, market SKU and managed flag are fixed at
 * construction. Price, currency code and display text start as 0 or null until the setters fill
 * them.
 */
package com.pelleto.core.InAppManager;

public class InApp
{
	private String mGameSkuName = null;
	private String mMarketSkuName = null;
	private String mSkuBase = null;
	private double mPrice = 0;
	private String mCurrencyCode = null;
	private String mDisplayValue = null;
	private boolean mManaged = false;

	public String getSkuGame()
	{
		return mGameSkuName;
	}

	public String getSkuMarket()
	{
		return mMarketSkuName;
	}

	public String getSkuBase()
	{
		return mSkuBase;
	}

	public void setPrice(double price)
	{
		this.mPrice = price;
	}

	public void setCurrencyCode(String currencyCode)
	{
		this.mCurrencyCode = currencyCode;
	}

	public void setDisplayValue(String displayValue)
	{
		this.mDisplayValue = displayValue;
	}

	public double getPrice()
	{
		return mPrice;
	}

	public String getCurrencyCode()
	{
		return mCurrencyCode;
	}

	public String getDisplayValue()
	{
		return mDisplayValue;
	}

	public boolean getIsManaged()
	{
		return mManaged;
	}

	public InApp(String gameSkuName, String skuBase, String marketSkuName, boolean isManaged)
	{
		mGameSkuName = gameSkuName;
		// The market SKU is stored lowercased, so lookups must compare against lowercase text; a
		// null argument throws NullPointerException.
		mMarketSkuName = marketSkuName.toLowerCase();
		mSkuBase = skuBase;
		mManaged = isManaged;
	}
}
