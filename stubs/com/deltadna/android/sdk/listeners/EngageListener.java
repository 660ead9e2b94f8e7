// Stand-in for deltaDNA's EngageListener: how an engagement request ends.
package com.deltadna.android.sdk.listeners;

import com.deltadna.android.sdk.Engagement;

public interface EngageListener<E extends Engagement>
{
	void onCompleted(E engagement);

	void onError(Throwable cause);
}
