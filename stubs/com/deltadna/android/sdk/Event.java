// Stand-in for deltaDNA's Event: a named event with its parameters.
package com.deltadna.android.sdk;

import java.util.HashMap;
import java.util.Map;

public class Event
{
	public final String name;
	public final Map<String, Object> params = new HashMap<String, Object>();

	public Event(String name)
	{
		this.name = name;
	}

	public Event putParam(String key, Object value)
	{
		params.put(key, value);
		return this;
	}
}
