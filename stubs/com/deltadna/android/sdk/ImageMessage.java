// Stand-in for deltaDNA's ImageMessage: an engagement answer that holds an image, shown in ImageMessageActivity.
package com.deltadna.android.sdk;

import android.app.Activity;
import android.content.Intent;

public class ImageMessage
{
	public interface PrepareListener
	{
		void onPrepared(ImageMessage imageMessage);

		void onError(Throwable cause);
	}

	private final Engagement mEngagement;

	private ImageMessage(Engagement engagement)
	{
		mEngagement = engagement;
	}

	public static ImageMessage create(Engagement engagement)
	{
		if(engagement.getJson() == null || !engagement.getJson().has("image"))
			return null;
		return new ImageMessage(engagement);
	}

	public void prepare(PrepareListener listener)
	{
		// This stub reports prepared at once and downloads nothing, while deltaDNA's prepare first
		// fetches the image and may end in onError.
		listener.onPrepared(this);
	}

	public void show(Activity activity, int requestCode)
	{
		Intent intent = new Intent(activity, ImageMessageActivity.class);
		intent.putExtra("image", mEngagement.getJson().optJSONObject("image").toString());
		activity.startActivityForResult(intent, requestCode);
	}
}
