// Stand-in for the C++ side of CoreActivity's natives (a Robolectric shadow, registered in robolectric.properties).
package org.cocos2dx.cpp;

import com.pelleto.core.Activity.CoreActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

@Implements(value = CoreActivity.class, isInAndroidSdk = false)
public class ShadowCoreActivity extends ShadowActivity
{
	@RealObject
	private CoreActivity realCoreActivity;

	@Implementation
	protected void InitJniBrige()
	{
		// This only stores the activity, for lookup through NativeSide.bridge, and no native code
		// runs.
		NativeSide.bridge(CoreActivity.class, realCoreActivity);
	}

	@Implementation
	protected void GameCenterAuthCallback(int flag)
	{
		NativeSide.call("GameCenterAuthCallback", flag);
	}
}
