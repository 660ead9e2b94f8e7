// Stand-in for the C++ side of FbWrapper's natives (a Robolectric shadow, registered in robolectric.properties).
package org.cocos2dx.cpp;

import com.pelleto.core.FbWrapper.FbWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(value = FbWrapper.class, isInAndroidSdk = false)
public class ShadowFbWrapper
{
	@RealObject
	private FbWrapper realObject;

	@Implementation
	protected void InitJniBridge()
	{
		NativeSide.bridge(FbWrapper.class, realObject);
	}

	/**
	 * Token and friend results only go into NativeSide.calls, and no C++ code runs.
	 */
	@Implementation
	protected void fbSdkReceivedNewToken(String userID, String token)
	{
		NativeSide.call("fbSdkReceivedNewToken", userID, token);
	}

	@Implementation
	protected void fbSdkFriendsSelected(boolean result, String usersIds)
	{
		NativeSide.call("fbSdkFriendsSelected", result, usersIds);
	}
}
