/*
 * Converts objects to JSON, and JSON back to a given class, with Gson, creating a new Gson on each
 * call.
 */
package com.draroren.app.util;

import com.google.gson.Gson;

/**
 * 谷歌解析json类
 * 
 */

public final class GsonUtil {

	public static String toJson2(Object src) {
		Gson gson = new Gson();
		return gson.toJson(src);
	}

	public static <T> T fromJson2(String json, Class<T> classOfT) {
		Gson gson = new Gson();
		return gson.fromJson(json, classOfT);
	}

}
