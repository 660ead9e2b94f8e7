/*
 * Builds and posts a reminder notification when an alarm set by LocalNotificationsManager fires,
 * using the message and request code the manager put into the broadcast intent.
 */
package com.pelleto.core.LocalNotificationsManager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.pelleto.core.Common.Logger;
import com.lansaria.gemcrafter.GemCraftAdventure;
import com.lansaria.gemcrafter.R;

public class LocalNotification extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String appName = context.getString(R.string.app_name);
        String message = intent.getExtras().getString("message");
        int requestCode = intent.getExtras().getInt("requestCode");

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);             

        Logger.d("cancelAll");
        // Clears this app's posted notifications first, so only the newest reminder stays visible.
        notificationManager.cancelAll();

        Intent notificationIntent = new Intent(context, GemCraftAdventure.class);
        notificationIntent.putExtra("StartFromLocalNotification", "LAUNCH_GAME_FROM_LOCAL_NOTIFICATION_REMINDER");
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with this request code, so a tap
        // launches the game with the current extra.
        PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
        .setSmallIcon(R.drawable.ic_notify)
        .setTicker( message )
        .setWhen( System.currentTimeMillis() )
        .setContentTitle( appName )
        .setContentText( message )
        .setContentIntent( contentIntent );
        
        Notification notification = builder.build();
        
        
        // Assigning replaces the builder's flags: the notification goes away when tapped and its
        // sound repeats until it is cancelled or seen.
        notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;
        
        // The request code doubles as the notification id, which lets LocalNotificationsManager
        // cancel this exact notification.
        notificationManager.notify(requestCode, notification);
	}

}
