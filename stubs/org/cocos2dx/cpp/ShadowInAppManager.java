// Stand-in for the C++ side of InAppManager's natives (a Robolectric shadow, registered in robolectric.properties).
package org.cocos2dx.cpp;

import com.pelleto.core.InAppManager.InAppManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(value = InAppManager.class, isInAndroidSdk = false)
public class ShadowInAppManager
{
	@RealObject
	private InAppManager realObject;

	@Implementation
	protected void InitJniBrige()
	{
		NativeSide.bridge(InAppManager.class, realObject);
	}

	@Implementation
	protected void UserCancelledNative()
	{
		NativeSide.call("UserCancelledNative");
	}

	@Implementation
	protected void ShowBillingErrorMessageNative(String event, String message)
	{
		NativeSide.call("ShowBillingErrorMessageNative", event, message);
	}

	@Implementation
	protected void ProvideContentNative(String gameSku, String data, String signature)
	{
		NativeSide.call("ProvideContentNative", gameSku, data, signature);
	}
}
