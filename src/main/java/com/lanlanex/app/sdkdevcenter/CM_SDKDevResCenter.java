/*
 * Holds one shared CM_SDKDevResCenter and its single lazily created OutletManager, on which
 * connect is called as soon as the instance is built.
 */
package com.lanlanex.app.sdkdevcenter;

import android.content.Context;

import com.mivino.monitor.center.outlet.OutletManager;

/**
 * 设备资源中心控制类
 */

public class CM_SDKDevResCenter {
	
	private static CM_SDKDevResCenter mAppRes;
	private Context context;
	private OutletManager centerController = null;
	
	/**
	 * 静态方法获取实例
	 * @param context
	 * @return CM_SDKDevResCenter
	 */
	public static CM_SDKDevResCenter getSDKDevResCenter(Context context){
		// The context argument is used only on the first call; later calls return the existing
		// instance unchanged.
		if(mAppRes == null){
			mAppRes = new CM_SDKDevResCenter(context);
		}
		return mAppRes;
	}
	
	public CM_SDKDevResCenter(Context context){
		this.context = context;
        // Construction creates the OutletManager through getCenterController and calls connect(1,
        // 2) on it, so the first getSDKDevResCenter call does this too.
        getCenterController().connect(1, 2);
	}
	
	/**
	 * CenterController  中心服务器功能控制类
	 * @return OutletManager
	 */
	public OutletManager getCenterController() {
		if (centerController == null) {
			centerController = new OutletManager();
		}
		return centerController;
	}

}
