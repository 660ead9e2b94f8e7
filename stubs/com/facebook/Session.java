// Stand-in for the Facebook SDK 3 Session (sign-in service): a session opens through the login screen,
// started for a result with Facebook's request code; the screen's result (an access token and the user's id,
// or anything else for a failed login) opens or closes it, and every change is told to its callbacks.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class Session
{
	public interface StatusCallback
	{
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest
	{
		private final Activity activity;
		private StatusCallback callback;

		public OpenRequest(Activity activity)
		{
			this.activity = activity;
		}

		public OpenRequest setCallback(StatusCallback callback)
		{
			this.callback = callback;
			return this;
		}
	}

	private static final int LOGIN_REQUEST_CODE = 64206;
	private static final String TOKEN = "access_token";
	private static final String USER_ID = "user_id";
	private static final String SAVED = "com.facebook.Session.";

	private static Session activeSession;

	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private SessionState state = SessionState.CREATED;
	private String accessToken;
	private String userId;

	/**
	 * The context is ignored, so this stub loads no cached token, while Facebook's Session reads
	 * its token cache here.
	 */
	public Session(Context context)
	{
	}

	public static Session getActiveSession()
	{
		return activeSession;
	}

	public static void setActiveSession(Session session)
	{
		activeSession = session;
	}

	/**
	 * When allowLoginUI is false, this stub still sets and returns an unopened session, while
	 * Facebook's SDK returns null unless a cached token lets it open.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback)
	{
		Session session = new Session(activity);
		setActiveSession(session);
		if(allowLoginUI)
			session.openForRead(new OpenRequest(activity).setCallback(callback));
		return session;
	}

	public static void saveSession(Session session, Bundle bundle)
	{
		if(session != null && session.isOpened())
		{
			bundle.putString(SAVED + TOKEN, session.accessToken);
			bundle.putString(SAVED + USER_ID, session.userId);
		}
	}

	/** tokenCachingStrategy: the SDK's token cache; its callers pass none. */
	public static Session restoreSession(Context context, Object tokenCachingStrategy, StatusCallback callback, Bundle bundle)
	{
		if(bundle.getString(SAVED + TOKEN) == null)
			return null;
		Session session = new Session(context);
		session.state = SessionState.OPENED;
		session.accessToken = bundle.getString(SAVED + TOKEN);
		session.userId = bundle.getString(SAVED + USER_ID);
		session.addCallback(callback);
		return session;
	}

	public void openForRead(OpenRequest request)
	{
		addCallback(request.callback);
		setState(SessionState.OPENING, null);
		Intent login = new Intent().setClassName(request.activity, "com.facebook.LoginActivity");
		request.activity.startActivityForResult(login, LOGIN_REQUEST_CODE);
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
	{
		if(requestCode != LOGIN_REQUEST_CODE || state != SessionState.OPENING)
			return false;
		if(resultCode == Activity.RESULT_OK && data != null && data.hasExtra(TOKEN) && data.hasExtra(USER_ID))
		{
			accessToken = data.getStringExtra(TOKEN);
			userId = data.getStringExtra(USER_ID);
			setState(SessionState.OPENED, null);
		}
		else if(resultCode == Activity.RESULT_CANCELED)
			setState(SessionState.CLOSED_LOGIN_FAILED, new FacebookOperationCanceledException("Login cancelled"));
		else
			setState(SessionState.CLOSED_LOGIN_FAILED, new FacebookException("Login failed"));
		return true;
	}

	public void closeAndClearTokenInformation()
	{
		accessToken = null;
		userId = null;
		setState(SessionState.CLOSED, null);
	}

	private void setState(SessionState newState, Exception exception)
	{
		state = newState;
		// Callbacks run at once inside this call, while Facebook's SDK posts them to a handler.
		for(StatusCallback callback : new ArrayList<StatusCallback>(callbacks))
			callback.call(this, state, exception);
	}

	public void addCallback(StatusCallback callback)
	{
		if(!callbacks.contains(callback))
			callbacks.add(callback);
	}

	public void removeCallback(StatusCallback callback)
	{
		callbacks.remove(callback);
	}

	public SessionState getState()
	{
		return state;
	}

	public String getAccessToken()
	{
		return accessToken;
	}

	String getUserId()
	{
		return userId;
	}

	public boolean isOpened()
	{
		return state == SessionState.OPENED;
	}

	public boolean isClosed()
	{
		return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
	}
}
