/*
 * Sets up process-wide services when the app starts and keeps static state that other code reaches
 * through static methods. onCreate configures the shared OkHttp client with 60-second timeouts and
 * request logging, then push, preferences, error-code messages, the UI locale, the logger,
 * StrictMode and a global RxJava error handler. AppPreferences.init must run before the stored
 * language is read. Static fields hold the app context, the application, a list of open activities
 * and the current video info; exitApp finishes every listed activity and kills the process.
 */
package com.draroren.xqjyp;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.StrictMode;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.draroren.xqjyp.entity.EZVideoInfo;
import com.draroren.xqjyp.exception.ResponseException;
import com.draroren.xqjyp.config.AppPreferences;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.umeng.analytics.MobclickAgent;
import com.videogo.openapi.EZOpenSDK;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.log.LoggerInterceptor;

import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.OkHttpClient;

/**
 * 继承Application，设置App全局变量，方便App代码中随意调用
 */
public class UerbParentsApplication extends MultiDexApplication {

	/**
	 * Set in onCreate; getInstance and getAppContext return null before that.
	 */
	static Context appContext;
	private static Application application;
	/**
	 * Filled by addActivity and emptied by removeActivity; exitApp sets it to null just before
	 * killing the process.
	 */
	private static ArrayList<Activity> activities = new ArrayList<Activity>();
	private boolean firstRun = true;
	private static EZVideoInfo videoInfo;

	@Override
	public void onCreate() {


		super.onCreate();
		// Stored first so that initEZOpenSDKWithKey can pass the application to the video SDK.
		application = this;
		SDKInitializer.initialize(this);
		//OKHTTP初始化
		OkHttpUtils.initClient(new OkHttpClient.Builder()
				.connectTimeout(60000L, TimeUnit.MILLISECONDS)
				.readTimeout(60000L, TimeUnit.MILLISECONDS)
				.addInterceptor(new LoggerInterceptor("TAG"))
				.hostnameVerifier(new HostnameVerifier() {
					@Override
					public boolean verify(String hostname, SSLSession session) {
						// Delegates each host check to the platform's default HTTPS hostname
						// verifier.
						return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
					}
				})
				.build());

		appContext = getApplicationContext();
		//以下设置用作极光推送SDK使用
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
		//初始化SharedPreferences
		AppPreferences.init(getApplicationContext());
		//错误码描述文字
		ResponseException.loadMessageData(this);
		//初始化切换语种
		Resources resources = getResources();// 获得res资源对象
       Configuration config = resources.getConfiguration();// 获得设置对象
       DisplayMetrics dm = resources.getDisplayMetrics();// 获得屏幕参数：主要是分辨率，像素等。

       // The values "ko", "en" and "zh" select Korean, English and Chinese; any other value,
       // including the empty default, keeps the device locale.
       String current_language =AppPreferences.sharedPreferences.getString("current_language", "");
      if(current_language.equals("ko")){
        	  config.locale = Locale.KOREAN;
      }else if(current_language.equals("en")){
    	  config.locale = Locale.ENGLISH;
      }else if(current_language.equals("zh")){
    	  config.locale = Locale.CHINESE;
      }else{
    	  config.locale =Locale.getDefault();
      } 
       resources.updateConfiguration(config, dm);
       
       // isLoggable returns false for every level and tag, so this adapter prints nothing.
       Logger.addLogAdapter(new AndroidLogAdapter() {
			
			@Override
			public boolean isLoggable(int logLvl, String tag) {
				return false;
			}
		});
       if(!TextUtils.isEmpty("")){
       	initEZOpenSDK();
       }


	   configStrictMode();
		//设置RxJava全局异常处理
	   RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
           @Override
           public void accept(Throwable e) throws Exception {
           	Logger.e(e, "onRxJavaErrorHandler ---->:");
			   MobclickAgent.reportError(appContext, e);
		   }
	   });

	}

	public static synchronized UerbParentsApplication getInstance() {
		return (UerbParentsApplication) appContext;
	}


	/**
	 * Matches this process's pid against the running app processes and returns null when no entry
	 * matches.
	 */
	public static String getProcessName(Context cxt) {
		int pid = android.os.Process.myPid();
		ActivityManager am = (ActivityManager) cxt
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningApps = am
				.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
			if (procInfo.pid == pid) {
				return procInfo.processName;
			}
		}
		return null;
	}

	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public static void addActivity(Activity activity) {
		activities.add(activity);
	}

	public static void exitApp() {
		for (Activity activity : activities) {
			if (activity != null) {
				activity.finish();
			}
		}
		activities = null;
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	private void initEZOpenSDK(){
		EZOpenSDK.showSDKLog(false);
		//是否支持P2P取流
		EZOpenSDK.enableP2P(false);

		EZOpenSDK.initLib(this, "", "");
	}

	/**
	 * Initializes the video SDK with a key chosen at run time. It relies on application, so it
	 * must be called after onCreate.
	 */
	public static void initEZOpenSDKWithKey(String secretKey){
		EZOpenSDK.showSDKLog(false);
		//是否支持P2P取流
		EZOpenSDK.enableP2P(false);

		EZOpenSDK.initLib(application, secretKey, "");
	}

	public static EZVideoInfo getVideoInfo() {
		return videoInfo;
	}

	public static void setVideoInfo(EZVideoInfo videoInfo) {
		UerbParentsApplication.videoInfo = videoInfo;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(base);
	}

	/**
	 * 设置空的VmPolicy
	 */
	private void configStrictMode() {
		// The policy is installed before detectFileUriExposure is called on the builder, so the
		// installed VmPolicy stays empty and runs no VM checks.
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		builder.detectFileUriExposure();
	}
}
