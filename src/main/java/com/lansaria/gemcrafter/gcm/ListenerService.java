/*
 * Turns each incoming GCM downstream message into a status-bar notification. onMessageReceived
 * reads the "alert" string from the message bundle and logs the sender, then calls
 * sendNotification whatever the sender is; that method titles the notification with the app name
 * and makes a tap open the GemCraftAdventure activity.
 */
package com.lansaria.gemcrafter.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.lansaria.gemcrafter.GemCraftAdventure;
import com.lansaria.gemcrafter.R;

 /**
 * This service is started when a message is received. Message is handled
 * here. The onMessageReceived callback is where we get the message from
 * push notification server.
 */
public class ListenerService extends GcmListenerService {
	
	private static final String TAG = "ListenerService";
	
	@Override
	public void onMessageReceived(String from, Bundle data) {
		String message = data.getString("alert");
		
		Log.d(TAG, "From: " + from);
        Log.d(TAG, "Message: " + message);	

        if (from.startsWith("/topics/")) {
            // message received from topic subscription
        } else {
            // normal downstream message.
        }

        // Show notification
        sendNotification(message);
    }
	
	private void sendNotification(String message) {		
        Context context = getBaseContext();
		String title = context.getString(R.string.app_name);
		    		
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(context, GemCraftAdventure.class);
		// The activity receives this string extra when the user taps the notification.
		intent.putExtra("StartFromLocalNotification", "LAUNCH_GAME_FROM_LOCAL_NOTIFICATION_REMINDER");
		// FLAG_CANCEL_CURRENT with the fixed request code 1 cancels any earlier pending intent for
		// this activity and creates a new one that carries this intent's extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setSmallIcon(R.drawable.ic_notify);
		builder.setTicker(message);
		builder.setWhen(System.currentTimeMillis());
		builder.setContentTitle(title);
		builder.setContentText(message);
		builder.setContentIntent(pendingIntent);
		Notification notification = builder.build();
		// Assigning rather than OR-ing replaces any flags the builder set, and auto-cancel
		// dismisses the notification once it is tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;
		// The fixed id 1 makes each new message replace the notification already shown instead of
		// adding another one.
		mNotificationManager.notify(1, notification); 
	}
}
