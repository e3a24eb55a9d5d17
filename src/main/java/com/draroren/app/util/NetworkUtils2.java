/*
 * Reports connectivity through ConnectivityManager, sends a blocking UTF-8 form POST with
 * HttpURLConnection, and opens the system package installer on a file. postForm waits for the
 * whole response, so it has to run off the main thread.
 */
package com.draroren.app.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 网络工具：网络状态、同步表单POST、安装APK
 */
public class NetworkUtils2 {

	public static final int NETWORK_NONE = 0;
	public static final int NETWORK_WIFI = 1;
	public static final int NETWORK_MOBILE = 2;

	/** 当前网络类型：0 无网络，1 WIFI，2 移动网络 */
	public static int getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and the absence of an active network both count as no network.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NETWORK_NONE;
		}
		// Every connected type other than Wi-Fi is reported as NETWORK_MOBILE, not only cellular.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
	}

	public static boolean isNetworkAvailable(Context context) {
		return getNetworkType(context) != NETWORK_NONE;
	}

	/**
	 * 以 application/x-www-form-urlencoded 同步提交表单，返回响应正文；失败返回 null
	 */
	public static String postForm(String url, Map<String, ?> params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			// A null map sends an empty body; values go through String.valueOf, so a null value is
			// sent as the text "null".
			if (params != null) {
				for (Map.Entry<String, ?> e : params.entrySet()) {
					if (body.length() > 0) {
						body.append('&');
					}
					// Keys and values are URL-encoded in the map's iteration order; e.g. {a=1, b=x
					// y} becomes a=1&b=x+y.
					body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
				}
			}
			byte[] data = body.toString().getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// The exact byte length is declared, so the body streams without buffering and carries
			// a Content-Length header.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			// Any status other than 200 yields null without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				// The connection is released on every path, whether the request succeeded or
				// failed.
				conn.disconnect();
			}
		}
	}

	/** 打开系统安装界面安装下载好的APK */
	public static void installApk(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(AppUtil.getFileUri(context, new File(path)), "application/vnd.android.package-archive");
		// Grants the installer read access to the URI from AppUtil.getFileUri; NEW_TASK allows the
		// call from a service context such as UpdateService.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(intent);
	}
}
