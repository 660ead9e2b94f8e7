package com.lansaria.gemcrafter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import com.android.vending.billing.PlayStore;
import com.facebook.Session;

import java.util.function.BooleanSupplier;

import org.cocos2dx.cpp.NativeSide;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The host's part: what a device does around the game (its billing service, its main loop). */
public class GameHost
{
	/** Each test runs in a new process of the game: the C++ side and the SDKs' sessions start empty. */
	@Before
	public void newProcess()
	{
		// JUnit runs this inherited @Before ahead of each subclass's own, so FacebookTest.setUp
		// already finds a reset native side and no session.
		NativeSide.reset();
		Session.setActiveSession(null);
	}

	/** Installs the Play Store stand-in as the device's billing service. */
	public static PlayStore installPlayStore()
	{
		Application app = RuntimeEnvironment.getApplication();
		// The game's bind has to use this exact action and package, or it gets neither the resolve
		// info nor store.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		ResolveInfo info = new ResolveInfo();
		info.serviceInfo = new ServiceInfo();
		info.serviceInfo.packageName = "com.android.vending";
		info.serviceInfo.name = "InAppBillingService";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
		PlayStore store = new PlayStore(app);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name), store);
		return store;
	}

	/** The game as a device starts it: created, started, resumed. */
	public static ActivityController<GemCraftAdventure> start()
	{
		return Robolectric.buildActivity(GemCraftAdventure.class).setup();
	}

	/** Runs the main loop, as the device does, until done answers true (at most 10 s). */
	public static void await(BooleanSupplier done)
	{
		// On timeout this returns silently, so callers check the result themselves. A check
		// expected to fail waits the full 10 s.
		long end = System.currentTimeMillis() + 10000;
		while(true)
		{
			// Idling runs the work posted to the main thread, and the sleep gives other threads
			// time between checks.
			shadowOf(Looper.getMainLooper()).idle();
			if(done.getAsBoolean() || System.currentTimeMillis() > end)
				return;
			try
			{
				Thread.sleep(10);
			}
			catch(InterruptedException e)
			{
				return;
			}
		}
	}

	/** Waits until the C++ side has received a call that starts with call, and answers whether it has. */
	public static boolean received(final String call)
	{
		BooleanSupplier found = () -> {
			// The lock is held over the whole stream, so a thread locking the same list cannot add
			// a call mid-iteration.
			synchronized(NativeSide.calls)
			{
				return NativeSide.calls.stream().anyMatch(c -> c.startsWith(call));
			}
		};
		await(found);
		// Checked once more because await does not tell a timeout from success.
		return found.getAsBoolean();
	}
}
