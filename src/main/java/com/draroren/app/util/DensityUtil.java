/*
 * Converts dp values to pixels and checks whether external storage is mounted.
 */
package com.draroren.app.util;

import android.content.Context;
import android.os.Environment;

/**
 * 尺寸换算与存储卡判断
 */
public class DensityUtil {

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before the cast rounds to the nearest pixel; e.g. 3 dp at density 1.5 gives
		// 4.5 + 0.5, which becomes 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 外部存储是否可用 */
	public static boolean hasSdCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
