/*
 * Stand-in for the JPush Android client (cn.jpush.android.api.JPushInterface): the not-served push
 * service SDK. It keeps the alias and tags the app sets, and the host (start, tests) plays the push
 * server through deliverMessage and deliverNotification: they reach the app's own receiver with the
 * broadcasts and extras the real client sends.
 */
package cn.jpush.android.api;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {
    private static final String CHANNEL = "jpush";
    private static Context appContext;
    private static BasicPushNotificationBuilder builder;
    private static String alias;
    private static Set<String> tags = Collections.emptySet();
    private static int lastNotificationId;

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void setDefaultPushNotificationBuilder(BasicPushNotificationBuilder b) {
        builder = b;
    }

    /** A null alias or null tags leave the kept value as it is; the result goes to callback with code 0. */
    public static void setAliasAndTags(Context context, String newAlias, Set<String> newTags, TagAliasCallback callback) {
        if (newAlias != null) alias = newAlias;
        if (newTags != null) tags = new LinkedHashSet<>(newTags);
        if (callback != null) callback.gotResult(0, alias, tags);
    }

    public static String getAlias() {
        return alias;
    }

    /**
     * Host hook: a custom message pushed to target (an alias, or null for every device). Reaches the app as
     * cn.jpush.android.intent.MESSAGE_RECEIVED with cn.jpush.android.MESSAGE and cn.jpush.android.EXTRA.
     * Returns false when the client is not initialised or the alias is another one.
     */
    public static boolean deliverMessage(String target, String message, String extras) {
        if (!reaches(target)) return false;
        Intent intent = push("cn.jpush.android.intent.MESSAGE_RECEIVED", extras);
        intent.putExtra("cn.jpush.android.MESSAGE", message);
        appContext.sendBroadcast(intent);
        return true;
    }

    /**
     * Host hook: a notification pushed to target. Shows it with the app's builder and broadcasts
     * cn.jpush.android.intent.NOTIFICATION_RECEIVED; opening it broadcasts
     * cn.jpush.android.intent.NOTIFICATION_OPENED with the same extras. Returns the notification id, or
     * -1 when it does not reach this device.
     */
    public static int deliverNotification(String target, String alert, String extras) {
        if (!reaches(target)) return -1;
        int id = ++lastNotificationId;
        String title = appContext.getApplicationInfo().loadLabel(appContext.getPackageManager()).toString();
        Intent opened = push("cn.jpush.android.intent.NOTIFICATION_OPENED", extras);
        opened.putExtra("cn.jpush.android.NOTIFICATION_ID", id);
        opened.putExtra("cn.jpush.android.ALERT", alert);
        PendingIntent open = PendingIntent.getBroadcast(appContext, id, opened,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager nm = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, title, NotificationManager.IMPORTANCE_DEFAULT));
        }
        BasicPushNotificationBuilder b = builder != null ? builder : new BasicPushNotificationBuilder(appContext);
        nm.notify(id, b.build(appContext, CHANNEL, title, alert, open));
        Intent received = new Intent(opened).setAction("cn.jpush.android.intent.NOTIFICATION_RECEIVED");
        appContext.sendBroadcast(received);
        return id;
    }

    private static boolean reaches(String target) {
        return appContext != null && (target == null || target.equals(alias));
    }

    private static Intent push(String action, String extras) {
        Intent intent = new Intent(action);
        intent.addCategory(appContext.getPackageName());
        intent.setPackage(appContext.getPackageName());
        if (extras != null) intent.putExtra("cn.jpush.android.EXTRA", extras);
        return intent;
    }
}
