// Stand-in for the C++ side of LocalNotificationsManager's natives (a Robolectric shadow, registered in robolectric.properties).
package org.cocos2dx.cpp;

import com.pelleto.core.LocalNotificationsManager.LocalNotificationsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(value = LocalNotificationsManager.class, isInAndroidSdk = false)
public class ShadowLocalNotificationsManager
{
	@RealObject
	private LocalNotificationsManager realObject;

	@Implementation
	protected void InitJniBrige()
	{
		NativeSide.bridge(LocalNotificationsManager.class, realObject);
	}
}
