// Stand-in for deltaDNA's ImageMessageResultListener: how an image message ends.
package com.deltadna.android.sdk.listeners;

public interface ImageMessageResultListener
{
	void onAction(String action, String value);

	void onCancelled();
}
