/*
 * Stand-in for the Ximalaya open SDK's XmNotificationCreater, which no registry serves: the
 * player's notification, which opens the given activity when tapped.
 */
package com.ximalaya.ting.android.opensdk.player.appnotification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class XmNotificationCreater {
    private static XmNotificationCreater instance;

    public static XmNotificationCreater getInstanse(Context context) {
        if (instance == null)
            instance = new XmNotificationCreater();
        return instance;
    }

    public Notification initNotification(Context context, Class<?> activityClass) {
        PendingIntent intent = PendingIntent.getActivity(context, 0, new Intent(context, activityClass), 0);
        return new Notification.Builder(context)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentIntent(intent)
                .build();
    }
}
