/*
 * Checks local notifications scheduled through the LocalNotificationsManager bridge, and push
 * messages handled by ListenerService. Both are read from what Robolectric's shadows recorded:
 * scheduled alarms from AlarmManager and posted notifications from NotificationManager. A
 * scheduled message is posted only once its alarm is fired and the main loop has run.
 */
package com.lansaria.gemcrafter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lansaria.gemcrafter.gcm.ListenerService;
import com.pelleto.core.LocalNotificationsManager.LocalNotificationsManager;

import java.util.List;

import org.cocos2dx.cpp.NativeSide;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest extends GameHost
{
	private final Context app = RuntimeEnvironment.getApplication();

	/** The notification posted under code: the app name, message, and it opens the game. */
	private void assertPosted(int code, String message)
	{
		Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(code);
		assertEquals("Gem Craft Adventure", posted.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(message, posted.extras.getString(Notification.EXTRA_TEXT));
		// The content intent must name the game's activity, so that tapping the notification opens
		// the game.
		assertEquals(GemCraftAdventure.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void scheduledMessageIsPostedWhenItsAlarmFiresAndUnscheduleCancels()
	{
		GameHost.start();
		LocalNotificationsManager manager = NativeSide.bridge(LocalNotificationsManager.class);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		manager.LocalNotificationSchedule("Gems wait", 60);
		// A repeated 60 s schedule adds no second alarm: these three calls leave two alarms.
		manager.LocalNotificationSchedule("Gems wait", 60);
		manager.LocalNotificationSchedule("Gems wait", 3600);
		List<ScheduledAlarm> set = alarms.getScheduledAlarms();
		assertEquals(2, set.size());
		// 3540000 ms is 3600 s minus 60 s, so each delay is given in seconds and becomes
		// milliseconds.
		assertEquals(3540000, set.get(1).triggerAtTime - set.get(0).triggerAtTime);

		alarms.fireAlarm(set.get(0));
		// Running the main loop lets the fired alarm's work post the notification.
		shadowOf(Looper.getMainLooper()).idle();
		assertPosted(1, "Gems wait");

		manager.LocalNotificationUnscheduleAll();
		assertEquals(0, alarms.getScheduledAlarms().size());

		manager.LocalNotificationSchedule("Gems wait", 60);
		manager.LocalNotificationSchedule("Gems wait", 30 * 24 * 3600);
		set = alarms.getScheduledAlarms();
		// 30 days is 2592000000 ms, past int range, hence the long literal; the expected gap is
		// 2591940000 ms, and abs leaves the order of the two alarms open.
		assertEquals(30 * 24 * 3600000L - 60000, Math.abs(set.get(1).triggerAtTime - set.get(0).triggerAtTime));
	}

	@Test
	public void pushMessageIsPosted()
	{
		Intent push = new Intent(app, ListenerService.class).putExtra("from", "/topics/all").putExtra("alert", "New level");
		// startCommand hands the push intent to the service as start id 1; its alert extra is
		// expected as the notification text.
		Robolectric.buildService(ListenerService.class, push).create().startCommand(0, 1);
		assertPosted(1, "New level");
	}
}
