// Stand-in for IronSource's IronSourceError: why an ad could not be shown.
package com.ironsource.mediationsdk.logger;

public class IronSourceError
{
	private final int mCode;
	private final String mMessage;

	public IronSourceError(int code, String message)
	{
		mCode = code;
		mMessage = message;
	}

	@Override
	public String toString()
	{
		return mCode + ": " + mMessage;
	}
}
