// Stand-in for the C++ side of DeltaDNAService's natives (a Robolectric shadow, registered in robolectric.properties).
package org.cocos2dx.cpp;

import com.lansaria.DeltaDNAService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = DeltaDNAService.class, isInAndroidSdk = false)
public class ShadowDeltaDNAService
{
	/**
	 * Each native here only adds a line to NativeSide.calls, and no C++ code runs.
	 */
	@Implementation
	protected void DDNAEngagementRequestFinished(boolean success, String json)
	{
		NativeSide.call("DDNAEngagementRequestFinished", success, json);
	}

	@Implementation
	protected void DDNAEngagementReceived(String engagement)
	{
		NativeSide.call("DDNAEngagementReceived", engagement);
	}

	@Implementation
	protected void DDNAEngagementRequestAction(String command, String value)
	{
		NativeSide.call("DDNAEngagementRequestAction", command, value);
	}

	@Implementation
	protected void DDNAEngagementRequestCanceled()
	{
		NativeSide.call("DDNAEngagementRequestCanceled");
	}
}
