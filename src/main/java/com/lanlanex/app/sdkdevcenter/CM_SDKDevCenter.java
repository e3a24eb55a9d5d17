/*
 * Wraps a shared CM_SDKDevResCenter and the OutletManager it holds behind static accessors for
 * login, logout, permission requests and listener registration. All state lives in static fields,
 * so every CM_SDKDevCenter instance shares it. The constructor must run first: it stores the
 * application context that the first CM_SDKDevResCenter creation needs, and it builds the
 * CM_UserManagerInterface from the caller's Handler. Login goes through the OutletManager's device
 * module, and the user listener is then attached to the UserSession from getTransportModule.
 * releaseSDKDevRes drops the cached references so that later getters fetch them again.
 */
package com.lanlanex.app.sdkdevcenter;

import android.content.Context;
import android.os.Handler;

import com.mivino.monitor.center.devmgr.DeviceManager;
import com.mivino.monitor.center.outlet.OutletManager;
import com.mivino.monitor.center.c.UserSession;
import com.lanlanex.app.center.devmgr.CM_GetDevListInterface;
import com.lanlanex.app.center.usermgr.CM_UserManagerInterface;

public class CM_SDKDevCenter {
	
	private static final String TAG = "--->SG_AppCenter<---";
	
	private static CM_SDKDevCenter mAppCenter;//中心app
	private static CM_SDKDevResCenter appResCenter;//设备资源管理中心
	private static CM_UserManagerInterface userManagerListener;//用户登录监测接口
	private static DeviceManager devManager;//设备管理
	private static UserSession userManager;//用户权限管理
	private static Context mContext;
	
	public CM_SDKDevCenter(Context context,Handler mHandler) {
		// Set before getSDKDevResCenter below, because that call creates CM_SDKDevResCenter with
		// mContext when no instance exists yet.
		mContext = context.getApplicationContext();
		appResCenter = getSDKDevResCenter();
		userManagerListener = new CM_UserManagerInterface(mHandler);
	}
	
	/**
	 * 静态方法 获取CM_SDKDevResCenter实例 
	 * @return CM_SDKDevResCenter
	 */
	public static CM_SDKDevResCenter getSDKDevResCenter(){
		// If releaseSDKDevRes cleared this field, the same underlying instance comes back, because
		// CM_SDKDevResCenter keeps its own static reference.
		if(appResCenter == null){
			appResCenter = CM_SDKDevResCenter.getSDKDevResCenter(mContext);
		}
		return appResCenter;
	}
	
	/**
	 * 静态方法 获取UserSession实例 （用户权限管理）
	 * <p>DVS_Center/中心服务器功能封装接口类/Permission management：登录成功后获得用户能够操控的资源列表和权限列表。
	 * @return UserSession
	 */
	public static final UserSession getUserManager(){
		// Not cached between calls: each call asks the OutletManager's getTransportModule again
		// and overwrites the static field.
		userManager = getSDKDevResCenter().getCenterController().getTransportModule();
		return userManager;
	}
	
	/**
	 * 静态方法 登录用户
	 */
	public static final int userLogin(String name,String pwd,String ip,short port){
		OutletManager control = getSDKDevResCenter().getCenterController();
		int result = control.getDeviceModule().startSession(name, pwd, ip, port);
		// The listener is registered after startSession returns, whatever the result.
		addUserListener();
		return result;
	}
	
	/**
	 * 静态方法 为用户管理加入登录监听（用户权限管理）
	 */
	public static final void addUserListener(){
		UserSession client = getUserManager();
		// userManagerListener is null until a CM_SDKDevCenter has been constructed, and again
		// after releaseSDKDevRes.
		client.addListener(userManagerListener);
	}
	
	/**
	 * 静态方法 移除用户登录监听
	 */
	public static final void removeUserListener(){
		UserSession client = getUserManager();
		client.removeListener(userManagerListener);
	}
	
	/**
	 * 静态方法获取DeviceManager（设备管理）
	 * <p>DVS_Center/中心服务器功能封装接口类/Acquisition server：获取服务器的账号表、组账号表、资源表、资源组表和资源在组中的表。
	 * @return DeviceManager
	 */
	public static final DeviceManager getDevManager(){
		// Unlike getUserManager, the first DeviceManager fetched is cached until releaseSDKDevRes
		// clears it.
		if (devManager == null) {
			devManager = getSDKDevResCenter().getCenterController().getDeviceManager();
		}
		return devManager;
	}
	
	/**
	 * 静态方法设备列表增加监听
	 * <p>设备管理listener*/
	public static final void addDevListener(CM_GetDevListInterface cm_getDevListInterface){
		DeviceManager devManager = getDevManager();
		devManager.addListener(cm_getDevListInterface);
	}
	
	/**
	 * 删除设备列表监听
	 * <p>设备管理listener*/
	public static final void removeDevListener(CM_GetDevListInterface cm_getDevListInterface){
		DeviceManager devManager = getDevManager();
		devManager.removeListener(cm_getDevListInterface);
	}
	
	
	
	/**
	 * 用户注销
	 */
	public final void userLogout(){
		/**
		 * true：app中心为null
		 * false：app中心不为空
		 */
		System.out.println(appResCenter == null ? true : false);
		OutletManager controller = getSDKDevResCenter().getCenterController();
		// getSDKDevResCenter restores the reference if it was cleared, so close reaches the shared
		// OutletManager.
		controller.close();
	}
	
	/**
	 * 获取用户权限
	 * <p>DVS_Center/中心服务器功能封装接口类/Permission management：登录成功后获得用户能够操控的资源列表和权限列表。
	 */
	public final void getUserPermData(){
		getUserManager().requestPermissions();
	}
	
	/**
	 * 释放app中心资源
	 */
	public final void releaseSDKDevRes(){
		if(appResCenter != null){
			appResCenter = null;
		}
		if(userManagerListener != null){
			userManagerListener = null;
		}
		if(devManager != null){
			devManager = null;
		}
		if(userManager != null){
			userManager = null;
		}
		if(mAppCenter != null){
			try {
				mAppCenter.finalize();
				mAppCenter = null;
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	
	public static CM_UserManagerInterface getUserManagerListener() {
		return userManagerListener;
	}
}
