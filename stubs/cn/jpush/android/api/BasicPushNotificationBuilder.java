/*
 * Stand-in for the JPush Android client (cn.jpush.android.api.BasicPushNotificationBuilder): the
 * not-served push service SDK. Holds how a pushed notification looks; JPushInterface builds the
 * notification from it.
 */
package cn.jpush.android.api;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

public class BasicPushNotificationBuilder {
    public int statusBarDrawable;
    public int notificationFlags = Notification.FLAG_AUTO_CANCEL;
    public int notificationDefaults = Notification.DEFAULT_ALL;

    public BasicPushNotificationBuilder(Context context) {
        statusBarDrawable = context.getApplicationInfo().icon;
    }

    Notification build(Context context, String channel, String title, String alert, PendingIntent open) {
        Notification n = new NotificationCompat.Builder(context, channel)
                .setSmallIcon(statusBarDrawable)
                .setContentTitle(title)
                .setContentText(alert)
                .setDefaults(notificationDefaults)
                .setContentIntent(open)
                .build();
        n.flags |= notificationFlags;
        return n;
    }
}
