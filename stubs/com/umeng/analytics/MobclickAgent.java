/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent), a not-served statistics
 * service: page visits are not counted and errors are only written to the log.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void reportError(Context context, Throwable e) {
        Log.e("MobclickAgent", "reportError", e);
    }
}
