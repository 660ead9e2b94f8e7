// Stand-in for the C++ side of FlurryWrapper's natives (a Robolectric shadow, registered in robolectric.properties).
package org.cocos2dx.cpp;

import com.pelleto.core.FlurryWrapper.FlurryWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(value = FlurryWrapper.class, isInAndroidSdk = false)
public class ShadowFlurryWrapper
{
	@RealObject
	private FlurryWrapper realObject;

	@Implementation
	protected void InitJniBrige()
	{
		NativeSide.bridge(FlurryWrapper.class, realObject);
	}
}
