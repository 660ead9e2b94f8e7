// Stand-in for Google Play services' AdvertisingIdClient (used by SuperSonicService and, when present, by Flurry):
// the advertising id is one kept for the install, with ad tracking not limited.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AdvertisingIdClient
{
	public static synchronized Info getAdvertisingIdInfo(Context context)
	{
		// Never throws, even on the main thread, unlike Play services.
		SharedPreferences prefs = context.getSharedPreferences("advertising_id", Context.MODE_PRIVATE);
		if(!prefs.contains("id"))
			prefs.edit().putString("id", UUID.randomUUID().toString()).commit();
		return new Info(prefs.getString("id", null), false);
	}

	public static class Info
	{
		private final String mId;
		private final boolean mLimitAdTracking;

		public Info(String id, boolean limitAdTracking)
		{
			mId = id;
			mLimitAdTracking = limitAdTracking;
		}

		public String getId()
		{
			return mId;
		}

		public boolean isLimitAdTrackingEnabled()
		{
			return mLimitAdTracking;
		}
	}
}
