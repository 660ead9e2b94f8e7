/*
 * Forwards analytics calls to the FlurryAgent SDK, logging each call through Logger first. The
 * constructor registers the native bridge and builds the agent with the given activity and key.
 * The stored activity is reused later to start and end sessions. onStart does nothing:
 * AnalyticsStartSession starts a session, using its name only in the log, and onStop ends it.
 */
package com.pelleto.core.FlurryWrapper;

import android.app.Activity;

import com.flurry.android.FlurryAgent;
import com.pelleto.core.Common.Logger;

import java.util.HashMap;
import java.util.Map;

public class FlurryWrapper
{
	Activity mActivity;
		
	public FlurryWrapper(Activity activity, String apiKey)
	{
		InitJniBrige();
		this.mActivity = activity;
		new FlurryAgent.Builder().build(mActivity, apiKey);
	}
	
	public void onStart()
	{
	}
	
	public void onStop()
	{
        FlurryAgent.onEndSession(mActivity);
	}
	
	public void AnalyticsSetAppVersion(String version)
    {
	    Logger.d("AnalyticsSetAppVersion: " + version);
        FlurryAgent.setVersionName(version);
    }
	
    public void AnalyticsSetUserId(String userId)
    {
    	Logger.d("AnalyticsSetUserId: " + userId);
    	FlurryAgent.setUserId(userId);
    }
    
    public void AnalyticsStartSession( String sessionName )
    {
    	Logger.d("AnalyticsStartSession: " + sessionName);
    	FlurryAgent.onStartSession(mActivity);
    }
    
    public void AnalyticsEventSend( String eventName )
    {
    	Logger.d("AnalyticsEventSend: " + eventName);
        FlurryAgent.logEvent(eventName);
    }
    
    public void AnalyticsEventSendWithParams( String eventName, Object params )
    {
    	Logger.d("AnalyticsEventSendWithParams: " + eventName);
    	// Params must be a HashMap, whose entries are cast unchecked to String keys and values.
    	// Any other type, null included, fails this check, and no event is sent.
    	if (params instanceof HashMap<?, ?>)
    	{
			@SuppressWarnings("unchecked")
			HashMap<String, String> hashMap = (HashMap<String, String>)params;
			for (Map.Entry<String, String> entry : hashMap.entrySet())
			{
				Logger.d("key: " + entry.getKey() + " value: " + entry.getValue());
			}
			FlurryAgent.logEvent(eventName, hashMap);
    	}
    	else
    	{
    		Logger.e("params NOT instanceof HashMap!");
    	}
    }
    
    public native void InitJniBrige();
}
