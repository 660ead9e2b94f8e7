// Stand-in for the Facebook SDK 3 WebDialog (Facebook's feed and request dialogs): a Dialog titled with its action;
// the user's ending, complete(values, error) or a cancel, comes back through its OnCompleteListener.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

public class WebDialog extends Dialog
{
	public interface OnCompleteListener
	{
		void onComplete(Bundle values, FacebookException error);
	}

	public static class Builder
	{
		private final Context context;
		private final String action;
		private OnCompleteListener listener;

		public Builder(Context context, Session session, String action, Bundle parameters)
		{
			// The session and parameters are dropped; the dialog loads no web page, unlike the
			// SDK's.
			this.context = context;
			this.action = action;
		}

		public Builder setOnCompleteListener(OnCompleteListener listener)
		{
			this.listener = listener;
			return this;
		}

		public WebDialog build()
		{
			WebDialog dialog = new WebDialog(context, action);
			dialog.setOnCompleteListener(listener);
			return dialog;
		}
	}

	public static class FeedDialogBuilder extends Builder
	{
		public FeedDialogBuilder(Context context, Session session, Bundle parameters)
		{
			super(context, session, "feed", parameters);
		}
	}

	public static class RequestsDialogBuilder extends Builder
	{
		public RequestsDialogBuilder(Context context, Session session, Bundle parameters)
		{
			super(context, session, "apprequests", parameters);
		}
	}

	private OnCompleteListener listener;

	private WebDialog(Context context, String action)
	{
		super(context);
		setTitle(action);
		setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			public void onCancel(DialogInterface dialog)
			{
				complete(null, new FacebookOperationCanceledException("User canceled the dialog"));
			}
		});
	}

	public void setOnCompleteListener(OnCompleteListener listener)
	{
		this.listener = listener;
	}

	/** The user's ending: the values chosen, or the error the dialog ended with. */
	public void complete(Bundle values, FacebookException error)
	{
		dismiss();
		if(listener != null)
			listener.onComplete(values, error);
	}
}
