/*
 * Converts dates to Unix-second strings and formats dates, milliseconds, seconds or the current
 * time with a SimpleDateFormat pattern in the default locale; every format helper ends in
 * formatDate.
 */
package com.draroren.app.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间工具（Unix 秒级时间戳 / 格式化）
 */
public class DateUtils {

	/** 日期 -> Unix 秒数字符串 */
	public static String toUnixSecondsViaCalendar(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Integer division drops the millisecond remainder.
		return String.valueOf(c.getTimeInMillis() / 1000L);
	}

	public static String currentUnixSeconds() {
		return String.valueOf(System.currentTimeMillis() / 1000L);
	}

	public static String formatDate(Date date, String pattern) {
		// A new formatter is built for each call, so no formatter instance is shared between
		// callers.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	public static String formatMillis(long millis, String pattern) {
		return formatDate(new Date(millis), pattern);
	}

	public static String formatSeconds(long seconds, String pattern) {
		// Seconds are scaled to milliseconds first; e.g. 90 becomes 90000 ms.
		return formatMillis(seconds * 1000L, pattern);
	}

	public static String formatNow(String pattern) {
		return formatDate(new Date(), pattern);
	}
}
