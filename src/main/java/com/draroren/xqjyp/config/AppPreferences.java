/*
 * Opens the "loginok" preferences file once and publishes it under several static names, so
 * whichever name a caller uses reaches the same object.
 */
package com.draroren.xqjyp.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 全局SharedPreferences（文件 "loginok"，与MainTabActivity、AppUtil直接打开的是同一个）。
 * 各处代码使用的不同字段名都指向同一个对象。
 */
public class AppPreferences {

	public static final String NAME = "loginok";

	public static SharedPreferences PreferenceStore;
	public static SharedPreferences preferences;
	public static SharedPreferences preferenceStore;
	public static SharedPreferences sharedPreferences;
	public static SharedPreferences store;
	public static SharedPreferences prefs;
	public static SharedPreferences KINDERGARTEN_PREFERENCES;

	public static void init(Context context) {
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		// init must run before any of these fields is read; until then every one of them is null.
		PreferenceStore = preferences = preferenceStore = sharedPreferences = store = prefs
				= KINDERGARTEN_PREFERENCES = sp;
	}
}
