/*
 * Connects the Facebook SDK session to native code: Activity lifecycle calls are forwarded to the
 * active Session, and results go out through native methods. When the session reaches OPENED,
 * SessionStatusCallback requests the current user and passes the id and token through
 * ReceivedTokenAndID to fbSdkReceivedNewToken. friendPicker shows a request dialog and reports the
 * chosen ids through FriendsSelected to fbSdkFriendsSelected. onCreate must run first, because it
 * installs an active Session when there is none, and the other methods use
 * Session.getActiveSession() without a null check.
 */
package com.pelleto.core.FbWrapper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.pelleto.core.Common.Logger;

public class FbWrapper
{
	String mainToken;
	String mainUserId;
	private final String[] scope = new String[0];
	FbWrapper mWrapper;
	Activity mActivity;

	public FbWrapper(Activity activity)
	{
		mActivity = activity;
		mWrapper = this;
		// Calls a native method from the constructor, so the native library must already be loaded
		// when an FbWrapper is built, or this throws UnsatisfiedLinkError.
		InitJniBridge();
	}

	public native void InitJniBridge();
    public native void fbSdkReceivedNewToken(String userID, String token);
    public native void vkSdkRenewedTokenNative(String token, String clientId);
    public native void vkSdkUserDeniedAccessNative();
    public native void fbSdkFriendsSelected(boolean result, String usersIds);
	
	/**
	 * One shared instance: onStop can only remove the callback that onStart added because both
	 * pass this same object.
	 */
	private Session.StatusCallback statusCallback = new SessionStatusCallback();
	
	public void onCreate(Bundle savedInstanceState)
	{
		Logger.d("fb wrapper: onCreate");

		// Restore the state for single session
		Session session = Session.getActiveSession();

		if (session == null) {
			if (savedInstanceState != null) {
				Logger.d("fb wrapper: onCreate: saved instance");
				session = Session.restoreSession(mActivity, null, statusCallback, savedInstanceState);
			}
			if (session == null) {
				Logger.d("fb wrapper: onCreate: new session");
				session = new Session(mActivity);
			}
			Session.setActiveSession(session);
			// CREATED_TOKEN_LOADED means a cached token was found, so the session opens without
			// login UI; a session without one stays CREATED until AuthFb.
			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
				session.openForRead(new Session.OpenRequest(mActivity).setCallback(statusCallback));
			}
		}
	}

	public void onStart()
	{
		Logger.d("fb wrapper: onStart");
		Session.getActiveSession().addCallback(statusCallback);
	}

	public void onStop()
	{
		Logger.d("fb wrapper: onStop");
		Session.getActiveSession().removeCallback(statusCallback);
	}

	public void onSaveInstanceState(Bundle outState)
	{
		Logger.d("fb wrapper: onSaveInstanceState");
		// Stores the session in the Bundle that onCreate later passes to Session.restoreSession.
		Session.saveSession(Session.getActiveSession(), outState);
	}

	public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		Logger.d("fb wrapper: onActivityResult, result " + resultCode);
		// Returns login results to the Session; without this, a login that goes through a separate
		// screen does not complete to OPENED.
		Session.getActiveSession().onActivityResult(mActivity, requestCode, resultCode, data);
	}

	private class SessionStatusCallback implements Session.StatusCallback
	{
		@Override
		public void call(final Session sessionFinal,
				SessionState state, Exception exception)
		{
			Logger.d("fb wrapper: SessionStatusCallback " + state);
			
			if (state == SessionState.OPENED)
			{
				Logger.d("fb wrapper: SessionStatusCallback: OPENED");
				
				final String token = sessionFinal.getAccessToken();
				
				Request req = Request.newMeRequest(sessionFinal, new Request.GraphUserCallback()
				{
					@Override
					public void onCompleted(GraphUser user, Response response)
					{
						// Drops the reply if another Session became active after the request was
						// sent; a null user, as when the request fails, ends here with no native
						// call.
						if (sessionFinal == Session.getActiveSession())
						{
							if (user == null)
								return;
							
							final String id = user.getId();
							
							Logger.d("fb wrapper: SessionStatusCallback: user id received " + id);
							
							mWrapper.ReceivedTokenAndID(id, token);
						}
					}
				});
				
				Request.executeBatchAsync(req);
			}
		}
	}

	/**
	 * Reached from the user-request reply; passes the user id first and the token second to native
	 * code.
	 */
	public void ReceivedTokenAndID(final String userId, final String token)
	{
		Logger.d("fb wrapper: ReceivedTokenAndID, let's call c++");
		
        fbSdkReceivedNewToken(userId, token);
    }

	public void AuthFb()
	{    	
        Logger.d("fb wrapper: AuthFb");

        Session session = Session.getActiveSession();
    	
    	// A session neither opened nor closed, such as CREATED, can be opened in place; an opened
    	// or closed one is replaced through openActiveSession, whose true argument allows the
    	// login UI.
    	if (!session.isOpened() && !session.isClosed())
    	{
    		Logger.d("fb wrapper: AuthFb 1");
    		session.openForRead(new Session.OpenRequest(mActivity).setCallback(statusCallback));
    	}
    	else
    	{
    		Logger.d("fb wrapper: AuthFb 2");
    		Session.openActiveSession(mActivity, true, statusCallback);
    	}
    }

	public void LogoutFb()
    {
		Logger.d("fb wrapper: LogoutFb");
		Session session = Session.getActiveSession();
		if (!session.isClosed()) {
			Logger.d("fb wrapper: AuthFb: close session");
			// Also clears the cached token, so the next onCreate finds no CREATED_TOKEN_LOADED
			// session to open on its own.
			session.closeAndClearTokenInformation();
		}
	}

	public void shareImage(String picURL, String imageLink)
	{
		Logger.d("fb wrapper: shareImage");

		final String picture = "http://i59.tinypic.com/acrh51.jpg";
		final String name = "Gem Craft Adventure";
		final String description = "Description";


		// The dialog is built and shown on the UI thread, so this method can be called from any
		// thread.
		mActivity.runOnUiThread(new Runnable() {
			public void run() {

				Bundle params = new Bundle();
				params.putString("name", name);
				params.putString("description", description);
				params.putString("link", "link");
				params.putString("picture", picture);

				WebDialog feedDialog = (
						new WebDialog.FeedDialogBuilder(mActivity, Session.getActiveSession(), params))
						.build();
				feedDialog.show();
			}
		});
	}

    public void inviteFriends(String title, String messageFinal, String friendsFinal)
    {
		Logger.d("fb wrapper: inviteFriends");        

        mActivity.runOnUiThread(new Runnable()
		{
		    public void run()
		    {

		    	Bundle params = new Bundle();

		    	params.putString("message", messageFinal);
		    	params.putString("suggestions", friendsFinal);
		
		        WebDialog requestsDialog = (
		            new WebDialog.RequestsDialogBuilder(mActivity,
		                Session.getActiveSession(),
		                params)).setOnCompleteListener(new WebDialog.OnCompleteListener() {

						// Empty listener: invite results are not passed to native code, unlike in
						// friendPicker.
						@Override
						public void onComplete(Bundle values,
								FacebookException error) {
							
						}})
		                .build();
		
		        requestsDialog.show();
		    }
		});        
    }

	public void friendPicker(final String titleFinal,
							 final String messageFinal,
							 final String idsToSendNotificationsFinal, int mode)
	{
		Logger.d("fb wrapper: friendPicker");


		String idsModeTemp;
		// Mode 1 puts the ids under the to key, and any other mode puts them under suggestions;
		// for example, mode 0 with "11,22" sends suggestions=11,22.
		if(mode == 1){
			idsModeTemp = "to";
		}else {
			idsModeTemp = "suggestions";
		}

		final String idsModeFinal = idsModeTemp;

		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				final Bundle params = new Bundle();
				params.putString(idsModeFinal, idsToSendNotificationsFinal);
				params.putString("message", messageFinal);
				params.putString("title", titleFinal);
				params.putString("frictionless", "1");

				WebDialog requestsDialog = (
						new WebDialog.Builder(mActivity,
								Session.getActiveSession(),
								"apprequests",
								params))
						.build();

				requestsDialog.setOnCompleteListener(new WebDialog.OnCompleteListener() {
					@Override
					public void onComplete(Bundle values, FacebookException error) {
						String usersTo = "";
						// a cancelled dialog falls through to the bundle check below
						if (error != null && !(error instanceof FacebookOperationCanceledException)) {
							Logger.d("fb wrapper: friendPicker: error or cancel");
							mWrapper.FriendsSelected(false, usersTo);
						} else {
							// A null or empty bundle reports false with an empty string, while a
							// non-empty bundle reports true even when no key contains to, which
							// gives an empty id list.
							if (values != null) {
								if (values.size() > 0) {
									Logger.d("fb wrapper: friendPicker: success! %s", values.toString());

									StringBuilder usersTos = new StringBuilder();
									// Joins every value whose key contains to, separated by
									// commas, in keySet order; keys request, to[0]=11 and to[1]=22
									// yield 11,22 or 22,11, since that order need not follow the
									// index.
									for (String key : values.keySet()) {
										if (key.contains("to")) {
											if (usersTos.length() > 0) {
												usersTos.append(",");
											}
											usersTos.append(values.get(key));
										}
									}
									usersTo = usersTos.toString();
									mWrapper.FriendsSelected(true, usersTo);

								} else {
									Logger.d("fb wrapper: friendPicker: success! bundle is null or empty");
									mWrapper.FriendsSelected(false, "");
								}
							} else {
								Logger.d("fb wrapper: friendPicker: success! bundle is null or empty");
								mWrapper.FriendsSelected(false, "");
							}
						}
					}
				});

				requestsDialog.show();
			}
		});
	}

	/**
	 * Reached from friendPicker's listener on the UI thread, and passes the result on to native
	 * code unchanged.
	 */
	public void FriendsSelected(boolean result, String usersTo)
	{
		Logger.d("fb wrapper: FriendsSelected, let's call c++");

		fbSdkFriendsSelected(result, usersTo);
	}
}
