/*
 * Uploads a diary post with zero or more pictures from a background service. onStartCommand copies
 * the picture paths, the privacy flag and the text from the Intent into fields. startUpload then
 * either sends one text-only request or chains PicUploadThread instances that send the pictures
 * one at a time. Each picture thread starts the next only after its own request returns, so the
 * uploads run one after another and share successCount, uploadedCount and startTime on the
 * service. Progress and the outcome reach the UI only as UploadEvent posts on the default
 * EventBus.
 */
package com.draroren.xqjyp.controls;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;

import com.draroren.xqjyp.api.DynamicAddRequest;
import com.draroren.xqjyp.config.AppPreferences;
import com.draroren.xqjyp.entity.UploadEvent;
import com.draroren.app.util.Base64Util;
import com.draroren.app.util.BitmapUtils;

import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态添加图片 Service
 *
 */
public class UploadImgService extends Service {
	// 图片路径列表
	private List<String> picPaths;
	// 动态文字内容
	private String diary;
	// 权限设置
	private int isOpen;
	// 上传动态请求
	private DynamicAddRequest uploadApi;
	// 成功的数量
	private int successCount;
	// 上传的数量
	private int uploadedCount;
	// 开始上传的时间戳
	private long startTime;
	// 图片压缩
	private BitmapUtils imageCompressor;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		picPaths = intent.getStringArrayListExtra("pics");
		isOpen = intent.getIntExtra("isOpen", 0);
		// Only the first "camera_default" entry is removed, because List.remove(Object) drops a
		// single occurrence; the size that remains decides between the text-only path and the
		// picture path.
		if (picPaths.contains("camera_default")) {
			picPaths.remove("camera_default");
		}
		diary = intent.getStringExtra("diary");
		uploadedCount = 0;
		successCount = 0;
		uploadApi = new DynamicAddRequest(getCurrentLanguage());
		// Seconds since the epoch, taken once so that every picture of this post carries the same
		// timestamp.
		startTime = System.currentTimeMillis() / 1000;

		imageCompressor = new BitmapUtils();
		startUpload();
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 开始上传的方法
	 */
	private void startUpload() {
		// With no pictures the post goes out as text only; otherwise the first event carries the
		// total picture count as its string, e.g. "3".
		if (picPaths.size() == 0) {
			new DiaryUploadThread().start();
		} else {
			UploadEvent event = new UploadEvent(0, 0, picPaths.size() + "");
			EventBus.getDefault().post(event);
			new PicUploadThread(0).start();
		}
	}
	
	/**
	 * Always yields the stored "current_language" preference, "zh" by default, because the branch
	 * taken when it equals the system language returns the same string.
	 */
	protected String getCurrentLanguage(){
		Locale l = UploadImgService.this.getResources().getConfiguration().locale;
		String systemLang = l.getLanguage(); //locale name
		String appLang = AppPreferences.sharedPreferences.getString("current_language", "zh");
		if(systemLang.equals(appLang)){
			return systemLang;
		}
		return appLang;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 动态纯文字上传线程
	 */
	class DiaryUploadThread extends Thread {
		@Override
		public void run() {
			String response = uploadApi
					.buildUrl(AppPreferences.sharedPreferences.getString("parentsid", ""),
							AppPreferences.sharedPreferences.getString("parentspwd", ""),
							AppPreferences.sharedPreferences.getString("nurseryid", ""),
							4,
							AppPreferences.sharedPreferences.getInt("classid", 0),
							isOpen, 
							diary, null);
			// A failure shows its toast: 3 for no response, 0 for another status, 2 for bad JSON.
			UploadEvent failed = new UploadEvent(8, 8, "");
			failed.setToast(3);
			if (response != null) {
					JSONObject json;
					try {
						json = new JSONObject(response);
						// A success posts a one-argument event and returns early, so the failure
						// event below is posted only on the other paths.
						if (json.optString("status").equals("success")) {
							UploadEvent event = new UploadEvent(0);
							EventBus.getDefault().post(event);
							return;
						}
						failed.setToast(0);
					} catch (JSONException e) {
						e.printStackTrace();
						failed.setToast(2);
					}
			}
			EventBus.getDefault().post(failed);
		}
	}

	/**
	 * 图片上传线程
	 */
	class PicUploadThread extends Thread {
		// 图片的索引
		private int index;

		/**
		 * 上传线程的构造函数
		 * 
		 * @param index
		 *            要传的第几张图片(从0开始)
		 */
		public PicUploadThread(int index) {
			this.index = index;
		}

		@Override
		public void run() {
			// Each picture is decoded at a reduced sample size for an 896 by 672 target,
			// compressed to JPEG and Base64-encoded; startTime is then appended after a fixed
			// marker string.
			Bitmap bitmap = imageCompressor.decodeSampledBitmap(picPaths.get(index),
					896, 672);
			String picString;
			byte[] bytes = imageCompressor.toJpegBytes(bitmap);
			picString = Base64Util.encode(bytes)
					+ "<=(@_@)=>" + startTime;
			String response = uploadApi
					.buildUrl(AppPreferences.sharedPreferences.getString("parentsid", ""),
							AppPreferences.sharedPreferences.getString("parentspwd", ""),
							AppPreferences.sharedPreferences.getString("nurseryid", ""),
							4,
							AppPreferences.sharedPreferences.getInt("classid", 0),
							isOpen, diary, picString);
			// uploadedCount counts attempts whether or not they succeed; only successCount feeds
			// the events.
			uploadedCount++;
			if (response != null) {
				JSONObject json;
				try {
					json = new JSONObject(response);
					if (json.optString("status").equals("success")) {
						successCount++;
						}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The string is the number of pictures not yet uploaded successfully: with 3 pictures
			// where the second fails, the events read 2, then 2, then 1.
			UploadEvent event = new UploadEvent(0, 0, (picPaths.size() - successCount)
					+ "");
			EventBus.getDefault().post(event);
			// Starting the next thread from this one keeps a single request in flight at a time;
			// the last index instead posts the finishing event with msg 0.
			if (index < picPaths.size()-1) {
				index++;
				new PicUploadThread(index).start();
			} else if (index == picPaths.size()-1) {
				UploadEvent evn = new UploadEvent(8, 8, "");
				evn.setMsg(0);
				EventBus.getDefault().post(evn);
			}
		}
	}
}
