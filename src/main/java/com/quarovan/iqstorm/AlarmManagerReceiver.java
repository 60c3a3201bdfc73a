/*
 * Turns an alarm broadcast into a notification that opens an activity of this package. The
 * broadcast extras carry the activity class name, a title, a text and a data string, and the data
 * travels on in the launch intent as notificationData. WXPlugin.instance().receivedNotification
 * gets the data first, and the notification is posted only when that call returns false.
 */
package com.quarovan.iqstorm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

public class AlarmManagerReceiver extends BroadcastReceiver {
    static final String TAG = "MyPlugin";
    public static final int NOTIFICATION_ID = 101;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();

        Log.i(TAG, "Recieved broadcast. Intent wants to open: " + bundle.getString("contextClassName"));

        // The activity named in contextClassName is resolved inside this app's own package.
        ComponentName cn = new ComponentName(context.getPackageName(), bundle.getString("contextClassName"));
        Intent startIntent = new Intent().setComponent(cn);
        // 将推送数据添加到intent
        startIntent.putExtra("notificationData", bundle.getString("data"));

        // FLAG_CANCEL_CURRENT with request code 0 cancels any earlier matching pending intent, so
        // a tap delivers the latest data.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, startIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Notification.Builder builder = new Notification.Builder(context)
                .setAutoCancel(true)
                .setContentTitle(bundle.getString("title"))
                .setContentText(bundle.getString("tickerText"))
                .setContentIntent(pendingIntent)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setWhen(System.currentTimeMillis());

        Notification notification = builder.build();

        try {
            // Falls back from the notification tone to the alarm tone to the ringtone; if all are
            // null or a lookup throws, no sound is set.
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            if(defaultSoundUri == null) {
                defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                if(defaultSoundUri == null) {
                    defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                }
            }

            if(defaultSoundUri != null) {
                notification.sound = defaultSoundUri;
            }
        }
        catch (Exception e) {

        }

        // 微信插件接口
        if(WXPlugin.instance().receivedNotification(bundle.getString("data"))) {
            Log.i(TAG, "got notification while running");
        }
        else {
            Log.i(TAG, "got notification while we are NOT running");
            // notify
            NotificationManager ns = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            // A fixed id of 100 means each new alarm replaces the notification shown before it.
            ns.notify(100, notification);
        }
    }
}
