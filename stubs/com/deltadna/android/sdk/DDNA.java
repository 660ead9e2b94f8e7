// Stand-in for the deltaDNA SDK (an analytics and engagement service): it keeps the recorded events, and answers
// engagement requests from the Engage decisions that the platform's campaign set-up holds for each decision point.
package com.deltadna.android.sdk;

import android.app.Application;
import android.content.SharedPreferences;

import com.deltadna.android.sdk.listeners.EngageListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class DDNA
{
	private static DDNA sInstance;

	private final Configuration mConfiguration;
	private final List<Event> mEvents = new ArrayList<Event>();
	private final Map<String, String> mDecisions = new HashMap<String, String>();
	private boolean mStarted;

	private DDNA(Configuration configuration)
	{
		mConfiguration = configuration;
	}

	public static DDNA initialise(Configuration configuration)
	{
		sInstance = new DDNA(configuration);
		return sInstance;
	}

	public static DDNA instance()
	{
		return sInstance;
	}

	public void startSdk()
	{
		mStarted = true;
	}

	public void stopSdk()
	{
		mStarted = false;
	}

	public boolean isStarted()
	{
		return mStarted;
	}

	public String getUserId()
	{
		SharedPreferences prefs = mConfiguration.mApplication.getSharedPreferences("deltadna", 0);
		if(!prefs.contains("user_id"))
			prefs.edit().putString("user_id", UUID.randomUUID().toString()).commit();
		return prefs.getString("user_id", null);
	}

	public void recordEvent(Event event)
	{
		mEvents.add(event);
	}

	/** The events recorded so far, as the collect service receives them. */
	public List<Event> getEvents()
	{
		return mEvents;
	}

	/** The campaign set-up: the Engage service's response for a decision point. */
	public void setDecision(String decisionPoint, String response)
	{
		mDecisions.put(decisionPoint, response);
	}

	public <E extends Engagement> void requestEngagement(E engagement, EngageListener<E> listener)
	{
		// Answers at once on the calling thread, unlike the SDK, which asks the Engage service
		// over the network.
		String response = mDecisions.get(engagement.getDecisionPoint());
		try
		{
			engagement.mJson = new JSONObject(response != null ? response : "{\"parameters\":{}}");
		}
		catch(JSONException e)
		{
			listener.onError(e);
			return;
		}
		listener.onCompleted(engagement);
	}

	public static class Configuration
	{
		final Application mApplication;

		public Configuration(Application application, String environmentKey, String collectUrl, String engageUrl)
		{
			mApplication = application;
		}

		public Configuration clientVersion(String version)
		{
			return this;
		}
	}
}
