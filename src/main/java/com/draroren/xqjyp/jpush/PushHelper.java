/*
 * Two static push helpers: a blank-string test, where whitespace-only text counts as empty, and a
 * one-minute delayed retry that re-registers the push alias built from the stored parent id.
 */
package com.draroren.xqjyp.jpush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.draroren.xqjyp.config.AppPreferences;

import cn.jpush.android.api.JPushInterface;

/**
 * 推送辅助：附加字段判空；设置别名超时（6002）后稍后重设
 */
public class PushHelper {

	private static final long RETRY_DELAY_MS = 60 * 1000L;

	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** 一分钟后用同一别名（"2_"+parentsid）再设一次 */
	public static void handleTimeout(final Context context) {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				// The alias is read when the retry runs, not when it is scheduled, so a parent id
				// saved during the wait is the one used.
				String alias = "2_" + AppPreferences.preferences.getString("parentsid", "");
				JPushInterface.setAliasAndTags(context, alias, null, null);
			}
		}, RETRY_DELAY_MS);
	}
}
