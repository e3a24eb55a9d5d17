/*
 * Uploads one video post from a background service. onStartCommand reads the video path, the cover
 * image path, the privacy value and the text from the Intent, and startUpload posts a start event
 * and runs VideoUploadThread. The thread Base64-encodes the cover and the whole video file, then
 * hands both to DynamicRequest.postAdd. Its StringCallback turns the reply into an outcome
 * UploadEvent. File errors, network errors and replies all end in an event built with 8 and 4 plus
 * a toast code.
 */
package com.draroren.xqjyp.controls;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.util.Base64;

import com.orhanobut.logger.Logger;
import com.draroren.xqjyp.api.DynamicRequest;
import com.draroren.xqjyp.config.AppPreferences;
import com.draroren.xqjyp.entity.UploadEvent;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传视频 Service
 *
 */
public class UploadVideoService extends Service {
	// 路径
	private String videoPath;
	// 封面
	private String videoPicPath;
	// 权限
	private String isOpen;
	// 文字
	private String videoText;
	// 上传视频请求
	private DynamicRequest uploadApi;

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.d((Object) "oncreate");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.d((Object) "onstartCommand");
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		uploadApi = new DynamicRequest(getCurrentLanguage());
		videoPath = intent.getStringExtra("videoPath");
		videoPicPath = intent.getStringExtra("videoPic");
		// Unlike the picture service, the privacy value travels here as a String extra.
		isOpen = intent.getStringExtra("isOpen");
		videoText = intent.getStringExtra("videoText");
		startUpload();
		return super.onStartCommand(intent, flags, startId);
	}
	/**
	 * 发送上传开始的通知并启动上传线程
	 */
	private void startUpload() {
		UploadEvent event = new UploadEvent(0,4,"");
		EventBus.getDefault().post(event);
		new VideoUploadThread().start();
	}

	/**
	 * Returns null when the path is null or empty, or when decoding fails, because compress then
	 * throws on the null bitmap and the catch returns null; otherwise the JPEG at quality 100 is
	 * encoded with CRLF line breaks.
	 */
	public static String encodeBitmapToBase64(String videoPic) {
		Bitmap bitmap = null;
		if (videoPic != null && videoPic.length() > 0)
			bitmap = decodeBitmap(videoPic);
		ByteArrayOutputStream out = null;
		try {
			out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
			byte[] imgBytes = out.toByteArray();
			return Base64.encodeToString(imgBytes, Base64.CRLF);
		} catch (Exception e) {
			return null;
		} finally {
			try {
				out.flush();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * BitmapFactory.decodeFile returns null itself for a file it cannot decode; the catch maps any
	 * thrown exception to null as well.
	 */
	private static Bitmap decodeBitmap(String filepath) {
		try {
			return BitmapFactory.decodeFile(filepath);
		} catch (Exception e) {
			return null;
		}

	}

	/**
	 * 视频上传的线程
	 *
	 */
	class VideoUploadThread extends Thread {
		@Override
		public void run() {
			String videoPicBase64 = encodeBitmapToBase64(videoPicPath);
			String videoBase64;
			File videoFile = new File(videoPath);
			try {
				FileInputStream in = new FileInputStream(videoFile);
				// The buffer is 100 bytes larger than the file, and only the count returned by the
				// single read is encoded, e.g. a 5000-byte file fills 5000 of 5100 bytes.
				byte[] fcontentByte = new byte[(int) videoFile.length() + 100];
				int length;
				try {
					length = in.read(fcontentByte);
				} finally {
					in.close();
				}
				videoBase64 = Base64.encodeToString(fcontentByte, 0, length, Base64.DEFAULT);
				// The reply is handled only in the callback below, which is where the outcome
				// event is posted.
				uploadApi.postAdd(
						AppPreferences.sharedPreferences.getString("parentsid", ""),
						AppPreferences.sharedPreferences.getString("parentspwd", ""),
						AppPreferences.sharedPreferences.getString("nurseryid", ""),
						4,
						AppPreferences.sharedPreferences.getInt("classid", 0), 
						isOpen, 
						videoText, 
						videoPicBase64,
						videoBase64,
						new StringCallback() {

							@Override
							public void onError(Call call, Exception e, int id) {
								postFailedEvent(3);
							}

							@Override
							public void onResponse(String rspStr, int id){
								UploadEvent event = new UploadEvent(8,4,"");
								if(rspStr == null){
									event.setToast(3);
								}else{
									try {
										JSONObject json = new JSONObject(rspStr);
										// getString throws when "status" is missing, which lands
										// in the catch with toast 2; "success" sets msg 0 and
										// toast 1, and any other status sets toast 0.
										String status = json.getString("status");
										if(status.equals("success")){
											event.setMsg(0);
											event.setToast(1);
										}else{
											event.setToast(0);
										}
									} catch (JSONException e) {
										e.printStackTrace();
										event.setToast(2);
									}
								}
								EventBus.getDefault().post(event);
							}
						});
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				postFailedEvent(0);
			} catch (IOException e) {
				e.printStackTrace();
				postFailedEvent(0);
			}
		}
	}

	/**
	 * Shared by the network-error callback and the file-error catches, so each failure posts the
	 * same 8, 4 event shape with only the toast code differing.
	 */
	private static void postFailedEvent(int toast) {
		UploadEvent event = new UploadEvent(8,4,"");
		event.setToast(toast);
		EventBus.getDefault().post(event);
	}
	
	/**
	 * Returns the stored "current_language" preference, "zh" by default, in both branches.
	 */
	protected String getCurrentLanguage(){
		Locale l = UploadVideoService.this.getResources().getConfiguration().locale;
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
}
