// Stand-in for the Facebook SDK 3 Request (sign-in service): the "me" request answers with the user of the
// session it was made for, if that session is open; answers are delivered on the main thread.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request
{
	public interface GraphUserCallback
	{
		void onCompleted(GraphUser user, Response response);
	}

	private final Session session;
	private final GraphUserCallback callback;

	private Request(Session session, GraphUserCallback callback)
	{
		this.session = session;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback)
	{
		return new Request(session, callback);
	}

	public static void executeBatchAsync(Request... requests)
	{
		Handler main = new Handler(Looper.getMainLooper());
		for(final Request request : requests)
		{
			main.post(new Runnable()
			{
				public void run()
				{
					// Answers from the session's own id; no Graph API call.
					GraphUser user = request.session.isOpened() ? new GraphUser(request.session.getUserId()) : null;
					request.callback.onCompleted(user, new Response());
				}
			});
		}
	}
}
