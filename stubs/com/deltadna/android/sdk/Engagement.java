// Stand-in for deltaDNA's Engagement: a request to a decision point, and the Engage service's answer.
package com.deltadna.android.sdk;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Engagement
{
	private final String mDecisionPoint;
	final Map<String, Object> mParams = new HashMap<String, Object>();
	JSONObject mJson;

	public Engagement(String decisionPoint)
	{
		mDecisionPoint = decisionPoint;
	}

	public Engagement putParam(String key, Object value)
	{
		mParams.put(key, value);
		return this;
	}

	public String getDecisionPoint()
	{
		return mDecisionPoint;
	}

	public boolean isSuccessful()
	{
		return mJson != null;
	}

	public JSONObject getJson()
	{
		return mJson;
	}
}
