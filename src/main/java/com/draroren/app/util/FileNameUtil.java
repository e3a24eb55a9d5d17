/*
 * Turns a URL into a cache file name: the MD5 of its UTF-8 bytes as 32 lowercase hex characters,
 * or its decimal hashCode if hashing fails.
 */
package com.draroren.app.util;

import java.security.MessageDigest;

/**
 * 由图片地址生成缓存文件名（地址的 MD5）
 */
public class FileNameUtil {

	public static String toFileName(String url) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff formats each byte as 00 to ff rather than as a sign-extended
				// value.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return String.valueOf(url.hashCode());
		}
	}
}
