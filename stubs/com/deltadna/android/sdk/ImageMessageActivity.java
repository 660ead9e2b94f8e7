// Stand-in for deltaDNA's ImageMessageActivity: the screen that shows an image message; it ends with the action
// that the player chose and its value, or cancelled.
package com.deltadna.android.sdk;

import android.app.Activity;
import android.content.Intent;

import com.deltadna.android.sdk.listeners.ImageMessageResultListener;

public class ImageMessageActivity extends Activity
{
	public static final String EXTRA_ACTION = "action";
	public static final String EXTRA_VALUE = "value";

	public static void handleResult(int resultCode, Intent data, ImageMessageResultListener listener)
	{
		if(resultCode == Activity.RESULT_OK)
			listener.onAction(data.getStringExtra(EXTRA_ACTION), data.getStringExtra(EXTRA_VALUE));
		else
			listener.onCancelled();
	}
}
