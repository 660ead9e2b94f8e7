/*
 * Schedules reminder broadcasts to LocalNotification through AlarmManager and maps each
 * message-and-delay key to a request code, so one pair reuses one alarm and
 * LocalNotificationUnscheduleAll can cancel every alarm and posted notification scheduled so far.
 */
package com.pelleto.core.LocalNotificationsManager;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.pelleto.core.Common.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LocalNotificationsManager {

	public final static String MESSAGE_EXTRA = "message";
	public final static String REQUEST_CODE_EXTRA = "requestCode";
	
	Activity mActivity = null;
	Map<String, Integer> messageCodeMap = new HashMap<String, Integer>();
	public LocalNotificationsManager( Activity activity )
	{		
		InitJniBrige();
		mActivity = activity;
	}
	
	/**
	 * Next code, starting at 1; the map is never cleared, so each code stays bound to its key.
	 */
	int codeCounter = 1;
	public void LocalNotificationSchedule( String message, int delaySeconds )
	{		
		// The 1000L keeps the product in long, so 3,000,000 seconds gives 3,000,000,000 ms instead
		// of overflowing int.
		long delayMiliseconds = System.currentTimeMillis() + delaySeconds * 1000L;
		
		int code = 0; 
		// For example "Come back" with 3600 gives the key "Come back3600"; scheduling that pair
		// again reuses its code, and the cancel below drops the earlier alarm first.
		String key = message + delaySeconds;
		if( messageCodeMap.containsKey( key ) == true ){
			code  = messageCodeMap.get( key ).intValue(); 
		}
		else{
			code  = codeCounter++; 
			messageCodeMap.put(key, code);
		}
		
		Logger.d("LocalNotificationSchedule: message " + message + "; code " + code + "; delayMiliseconds " + delayMiliseconds);
		
		AlarmManager alarmManager = (AlarmManager)mActivity.getSystemService(Activity.ALARM_SERVICE);
		Intent intent = new Intent(mActivity, LocalNotification.class);
		intent.putExtra(MESSAGE_EXTRA, message);
		intent.putExtra(REQUEST_CODE_EXTRA, code);
		
		PendingIntent pendingIntent = PendingIntent.getBroadcast(mActivity, code, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		alarmManager.cancel( pendingIntent );
		alarmManager.set(AlarmManager.RTC_WAKEUP, delayMiliseconds, pendingIntent);
	}
	
	public void LocalNotificationUnscheduleAll()
	{
		Logger.d("LocalNotificationsUnscheduleAll inside!");
		AlarmManager alarmManager = (AlarmManager)mActivity.getSystemService(Activity.ALARM_SERVICE);
		// Has no extras yet still matches the scheduled intents, because pending intent matching
		// ignores extras.
		Intent intent = new Intent(mActivity, LocalNotification.class);
		NotificationManager notificationManager = (NotificationManager)mActivity.getSystemService(Activity.NOTIFICATION_SERVICE);
		
		ArrayList<Integer> valuesCopy = new ArrayList<Integer>( messageCodeMap.values() );
		
		for( Integer code : valuesCopy )
		{
			Logger.d("LocalNotificationsUnscheduleAll: code " + code);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(mActivity, code, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			alarmManager.cancel( pendingIntent );
			notificationManager.cancel( code );
		}
	}
	
	public native void InitJniBrige();
}
