/*
 * Encodes bytes as one unbroken Base64 line, since NO_WRAP adds no line breaks; null input gives
 * null.
 */
package com.draroren.app.util;

import android.util.Base64;

/**
 * 上传图片、音频用的 Base64 编码
 */
public class Base64Util {

	public static String encode(byte[] data) {
		if (data == null) {
			return null;
		}
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
