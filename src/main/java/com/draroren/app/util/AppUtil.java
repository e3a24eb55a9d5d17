/*
 * Static helpers for the app: a ring preference that also reconfigures the JPush default
 * notification, conversions of second-based timestamp strings into date, clock or relative text,
 * package version lookups, dp-to-pixel rounding, a Uri for a file chosen by API level, and a
 * nursery logo. downloadLogo fetches the logo on a background thread and records its local path
 * under "logo_" plus the nursery id in the "loginok" preferences. loadLogoDrawable reads that same
 * key, so the two must agree on it. The only static state is the compiled patterns.
 */
package com.draroren.app.util;

import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.util.TypedValue;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.config.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * 这是app所有工具集合
 */
public class AppUtil {

	/**
	 * The patterns use reluctant quantifiers, so each match stops at the first closing '>'.
	 * Without DOTALL a '.' does not cross line breaks, so a tag split over lines is not matched.
	 */
	static final Pattern htmlTagPattern = Pattern.compile("<.+?>");
	static final Pattern imgWithOnloadPattern = Pattern.compile("<img(.+?)src=\"(.+?)\"(.+?)(onload=\"(.+?)\")?([^\"]+?)>");
    /**
     * In imgPattern group 2 is the src value; in the object patterns group 3 is the value of the
     * src param.
     */
    static final Pattern imgPattern = Pattern.compile("<img(.+?)src=\"(.+?)\"(.+?)>");
    static final Pattern objectPattern = Pattern.compile("<object(.+?)>(.*?)<param name=\"src\" value=\"(.+?)\"(.+?)>(.+?)</object>");
    static final Pattern objectParamPattern = Pattern.compile("<object(.+?)>(.*?)<param name=\"src\" value=\"(.+?)\"(.+?)>(.+?)</object>");

	/**
	 * 从SharedPreferences中取出铃声偏好
	 * 
	 * @param context
	 * @return
	 */
	public static int getRingType(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				"ring_way", Context.MODE_PRIVATE);
		return preferences.getInt("ring", 0);
	}

	/**
	 * 将铃声偏好保存到SharedPreferences
	 * 
	 * @param ringType
	 * @param context
	 */
	public static void setRingType(int ringType, Context context) {
		// 记住到底是选择什么样的铃声方式
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"ring_way", Context.MODE_PRIVATE).edit();
		editor.putInt("ring", ringType);
		editor.commit();

		BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(context);
		// 通知栏小图标
		builder.statusBarDrawable = R.drawable.ic_launcher;
		// 可以设置通知消息的默认参数，比如震动、铃声等等
		builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;
		// A ringType outside 0 to 2 is still stored but leaves the builder's defaults unchanged;
		// the silent case 2 keeps lights only, dropping sound and vibration.
		switch (ringType) {
		case 0:// 声音提醒
			builder.notificationDefaults = Notification.DEFAULT_SOUND;
			break;
		case 1:// 震动提醒
			builder.notificationDefaults = Notification.DEFAULT_VIBRATE;
			break;
		case 2:// 静音
			builder.notificationDefaults = Notification.DEFAULT_LIGHTS;
			break;
		}

		// 应用可以在运行期间的任意时间点，改变Default Push Notification Builder的参数
		JPushInterface.setDefaultPushNotificationBuilder(builder);
	}

	/**
	 * 转换时间,秒级时间戳转换至yyyy-MM-dd
	 * 
	 * @param msTime
	 *            String
	 * @return String
	 */
	public static String formatTimestampDate(String msTime) {
		if (msTime.equals(""))
			return "";
		// Seconds are widened to milliseconds as a long, so 1500000000 becomes 1500000000000 ms
		// without int overflow; the input itself must fit in an int.
		return formatDateWithPattern(new Date(Integer.valueOf(msTime) * 1000L),
				"yyyy-MM-dd");
	}

	/***
	 * 转换时间,时间格式至yyyy-MM-dd
	 * 
	 * @param date
	 * @return
	 */
	public static String formatDate(String date) {

		return formatDateWithPattern(new Date(Integer.valueOf(date) * 1000L),
				"yyyy-MM-dd");
	}
	
	/***
	 * 转换时间，时间格式HH:mm:ss
	 * 
	 * @param time
	 * @return
	 */
	public static String formatTime(String time) {

		return formatDateWithPattern(new Date(Integer.valueOf(time) * 1000L),
				"HH:mm:ss");
	}

	public static Date parseTimestamp(String ts) {
		return new Date(Integer.valueOf(ts) * 1000L);
	}

	public static String formatDateWithPattern(Date date, String pattern) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
		return simpleDateFormat.format(date);
	}

	public static String formatRelativeTimestamp(String ts) {
		return formatRelativeTime(parseTimestamp(ts));
	}

	public static String formatRelativeTime(Date date) {

		// Elapsed time in seconds since date; a future date gives a negative delta and falls
		// through to the last branch.
		long delta = new Date().getTime() - date.getTime();
		delta = delta / 1000;

		long Y, M, d, h, m, s;

		Y = delta / (3600 * 24 * 360);

		M = delta / (3600 * 24 * 30);

		d = delta / (3600 * 24);

		// h, m and s are the hours, minutes and seconds left after whole days; e.g. 5000 s gives
		// d=0, h=1, m=23, s=20 and returns "1小时前".
		h = (delta - d * 24 * 60 * 60) / 3600;

		m = (delta - d * 24 * 3600 - h * 60 * 60) / 60;

		s = (delta - d * 24 * 3600 - h * 3600 - m * 60);

		if (d > 0) {
			return formatDateWithPattern(date, "yyyy-MM-dd");
		}
		if (h > 0)
			return h + "小时前";
		if (m > 0)
			return m + "分钟前";
		if (s > 0)
			return "刚刚";
		else
			return "刚刚";
	}

	/**
	 * 获取App版本名
	 * 
	 * @param c
	 * @return
	 */
	public static String getVersionName(Context c) {
		String versionName = "1.0.0";

		PackageManager manager = c.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(c.getPackageName(), 0);
			versionName = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	public static int dpToPx(Context c, float dp) {
		Resources r = c.getResources();
		// Adding 0.5 before the cast rounds to the nearest pixel for positive values: 1 dp at
		// density 1.5 is 1.5, plus 0.5 gives 2.
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, r.getDisplayMetrics()) + 0.5f);
	}

	/**
	 * 读取已经缓存的园所logo图片
	 * 
	 * @param context
	 */
	public static BitmapDrawable loadLogoDrawable(Context context) {
		SharedPreferences pre = context.getSharedPreferences("loginok",
				Context.MODE_PRIVATE);
		// The nursery id comes from the saved login preferences, not a parameter, so the logo
		// shown belongs to whichever nursery is stored there.
		String nurseryId = pre.getString("nurseryid", "");
		String localPath = pre.getString("logo_" + nurseryId, "");
		BitmapDrawable logoDrawable = null;
		// When no path is stored or the file is missing or unreadable, decodeFile returns null and
		// so does this method.
		Bitmap logoBitmap = BitmapFactory.decodeFile(localPath);
		if (logoBitmap != null)
			logoDrawable = new BitmapDrawable(logoBitmap);
		return logoDrawable;
	}

	/**
	 * 下载园所logo图片
	 * 
	 * @param logoPath
	 */
	public static void downloadLogo(Context context, String nurseryId,
			String logoPath) {
		if (logoPath == null || logoPath.length() < 10)
			return; // 过滤非图片的地址，这里是滤掉空地址
		// The local name is everything after the last '/', e.g. "/upload/logo_3.png" gives
		// "logo_3.png"; logos with the same file name share one local file.
		final String filename = logoPath.substring(logoPath.lastIndexOf('/') + 1);
		final String url = "http://files.example" + logoPath;
		new File(AppConfig.rootDir).mkdirs();
		final String path = AppConfig.rootDir + filename;
		File file = new File(path);
		SharedPreferences pre = context.getSharedPreferences("loginok",
				Context.MODE_PRIVATE);
		// Skips the download only when the file exists and this nursery's preference already
		// points at it; otherwise it downloads again, overwriting any file at that path.
		if (file.exists() && pre.getString("logo_" + nurseryId, "").equals(path)) {
			return;// 文件存在则不再下载
		}
		SharedPreferences.Editor editor = pre.edit();
		// The path is saved before the thread starts, so until the download finishes
		// loadLogoDrawable can find this key without a complete file behind it.
		editor.putString("logo_" + nurseryId, path);
		editor.commit();
		// The download runs on its own thread, so the method returns immediately. On an error the
		// partly written file is deleted, so a later call downloads it again.
		new Thread() {
			public void run() {
				super.run();
				InputStream is = null;
				OutputStream os = null;
				try {
					URL logurl = new URL(url);
					URLConnection conn = logurl.openConnection();
					int length = conn.getContentLength();
					System.out.println("长度 :" + length);
					is = conn.getInputStream();
					byte[] bs = new byte[1024];
					int len;
					os = new FileOutputStream(path);
					while ((len = is.read(bs)) != -1) {
						os.write(bs, 0, len);
					}
					os.close();
					is.close();

				} catch (Exception e) {
					e.printStackTrace();
					closeQuietly(os);
					new File(path).delete();
				} finally {
					closeQuietly(os);
					closeQuietly(is);
				}
			}
		}.start();

	}
	
	/**
	 * Closes c if it is not null and logs, rather than throws, any exception from close.
	 */
	private static void closeQuietly(java.io.Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取App版本号
	 * 
	 * @param context
	 * @return
	 */
	public static int getVersionCode(Context context){
		PackageInfo pi = getPackageInfo2(context);
	    if(pi == null){
	      return -1;
	    }
	    return pi.versionCode;
	}
	
	/**
	 * 获取当前app的版本信息，通过PackageInfo方式
	 * 
	 * @return 返回null表示，获取失败，其他表示正常
	 */
	public static PackageInfo getPackageInfo2(Context context){
		PackageInfo pi = null;
		PackageManager pm = context.getPackageManager();
		try {
			pi = pm.getPackageInfo(context.getPackageName(), 
					PackageManager.GET_CONFIGURATIONS
					);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("AppUtil", "getPackageInfo()时，发生异常:"+e.getMessage());
		} 
		return pi;
	}
	
	/**
	 * 获取文件Uri
	 * @param context
	 * @param file
	 * @return
	 */
	public static Uri getFileUri(Context context, File file) {
	    if (context == null || file == null) {
	      throw new NullPointerException();
	    }
	    Uri uri;
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
	      uri = FileProvider.getUriForFile(context.getApplicationContext(),
	          context.getPackageName() + ".fileprovider",
	          file);
	    } else {
	      uri = Uri.fromFile(file);
	    }
	    return uri;
	}
}
