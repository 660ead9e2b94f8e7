// Stand-in for the C++ side of SuperSonicService's natives (a Robolectric shadow, registered in robolectric.properties).
package org.cocos2dx.cpp;

import com.lansaria.SuperSonicService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = SuperSonicService.class, isInAndroidSdk = false)
public class ShadowSuperSonicService
{
	@Implementation
	protected void OnSuperSonicVideoFinished()
	{
		NativeSide.call("OnSuperSonicVideoFinished");
	}

	@Implementation
	protected void OnSuperSonicVideoReward()
	{
		NativeSide.call("OnSuperSonicVideoReward");
	}

	@Implementation
	protected void OnSuperSonicVideoAvailable(boolean available)
	{
		NativeSide.call("OnSuperSonicVideoAvailable", available);
	}
}
