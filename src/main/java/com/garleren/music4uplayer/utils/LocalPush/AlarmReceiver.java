/*
 * Turns an incoming broadcast into a reminder notification: it builds a notification whose tap
 * opens MainActivity above its declared parent stack, vibrates the device, then clears this app's
 * notifications and posts the new one under ID 0.
 */
package com.garleren.music4uplayer.utils.LocalPush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.garleren.music4uplayer.R;
import com.garleren.music4uplayer.activity.MainActivity;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent notificationIntent = new Intent(context, MainActivity.class);

        // Adding the parent stack before the target intent means pressing Back from the opened
        // MainActivity goes through its declared parent activities instead of leaving the app.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(notificationIntent);
        // With request code 0 and FLAG_UPDATE_CURRENT, every alarm reuses one PendingIntent and
        // updates it rather than creating another.
        PendingIntent contentIntent = stackBuilder
                .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification n  = new NotificationCompat.Builder(context)
                .setContentTitle("Music4U Player")
                .setContentText("Time good for relax with Music4U Player, check new song for you today.")
                .setTicker("Time good for relax with Music4U Player, check new song for you today.")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(contentIntent)
                .build();

        // When firing the notification, vibrate for two seconds
        Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(2000);


        NotificationManager notificationManager =
                (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Clearing first leaves this reminder as the app's only visible notification.
        notificationManager.cancelAll();
        notificationManager.notify(0, n);
    }
}
