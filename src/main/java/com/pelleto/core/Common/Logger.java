/*
 * Wraps android.util.Log behind one static switch, m_logEnabled, which every method checks before
 * writing; it starts false, so nothing is written until setLogEnabled(true) is called.
 */
package com.pelleto.core.Common;

import android.util.Log;

public class Logger
{
	/**
	 * Tag for the overloads without a tag argument; the others use the caller's tag.
	 */
	static final String TAG = "GemCraftAdventure";
	static boolean m_logEnabled = false;
	
	public static void setLogEnabled(boolean logEnabled)
	{
		m_logEnabled = logEnabled;
	}
	
	public static void d(String message)
	{
		if(m_logEnabled == true)
			Log.d(TAG, message);
	}

	public static void d(String tag, String message)
	{
		if(m_logEnabled == true)
			Log.d(tag, message);
	}

	public static void e(String tag, String message)
	{
		if(m_logEnabled == true)
			Log.e(tag, message);
	}

	public static void w(String tag, String message)
	{
		if(m_logEnabled == true)
			Log.w(tag, message);
	}

	public static void e(String message)
	{
		if(m_logEnabled == true)
			Log.d(TAG, message);
	}

	public static void e(Exception exc)
	{
		if(m_logEnabled == true)
			Log.e(TAG, exc.getMessage() + " " + exc.getStackTrace());
	}

	public static void e(String tag, Exception exc)
	{
		if(m_logEnabled == true)
			Log.e(tag, exc.getMessage() + " " + exc.getStackTrace());
	}
}
