/*
 * Holds UI and system helpers: one shared progress dialog, short toasts, network and airplane-mode
 * checks, a confirm/cancel dialog that can open system settings, error-code dialogs, and appending
 * lines to a log file on external storage. The progress dialog lives in one static field, so only
 * one is tracked at a time across all callers. showDialoginfo with flag true is the path into
 * getSystemSetting.
 */
package com.lanlanex.app.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.widget.Toast;

import com.draroren.xqjyp.R;
import com.mivino.monitor.center.outlet.CM_DVS_Center_Error;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 工具类
 * @ClassName: SG_Util
 */
public class SG_Util
{
	 /**
	  * Shared by every call of showLogProgress; it keeps a reference to the Context the dialog was
	  * created with.
	  */
	 private static ProgressDialog dialog;
	/**
	 * 显示或关闭进度框
	 */
	public final static void showLogProgress(Context context, String showMsg,
			boolean pDismiss) {
		// 创建进度精度条
		if (pDismiss) {
			// Showing first dismisses a dialog still on screen, so repeated show calls do not
			// stack dialogs.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = new ProgressDialog(context);
			dialog.setMessage(showMsg);
			dialog.show();
		} else if (!pDismiss) {
			if (dialog != null) {
				if (dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
			}
		}
	}

	/**
	 * 提示消息框，短时间
	 */
	public final static void showInfo(Context context, String showMsg) {
		Toast.makeText(context, showMsg, Toast.LENGTH_SHORT).show();
	}
	
	public static boolean isVaildNetWork(Context context)
	{
		boolean flag = true;
		 // 判断网络状态
         ConnectivityManager connectivity=(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
         // True only when there is an active network and it reports itself available; no active
         // network gives false.
         if(connectivity.getActiveNetworkInfo()!=null && connectivity.getActiveNetworkInfo().isAvailable())
         {
			flag = true;
		 }else
		 {
			flag = false;
		 }
         return flag;
	}
	
	/**
	 * 当前系统是否为飞行模式
	 * @return  true if state is fly，otherwise false
	 */
	public static boolean isFlyState(Context context){
	    int netWorkMode = 0;
	    boolean isAir = false;
	    try {
	        // The setting is 1 when airplane mode is on; if it cannot be found, the exception is
	        // printed, the mode stays 0 and the method returns false.
	        netWorkMode = android.provider.Settings.System.getInt(context.getContentResolver(), android.provider.Settings.System.AIRPLANE_MODE_ON);
	    } catch (Settings.SettingNotFoundException e) {
	        e.printStackTrace();
	    }
	    if(netWorkMode == 1)
	        isAir = true;
	    else
	        isAir = false;
	    return isAir;
	}

	public static void showDialoginfo(final Context context, String title,
			String dialogMsg, final boolean flag) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(dialogMsg)
				.setPositiveButton(context.getString(R.string.sure),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int i) {
								
								// With flag true the confirm button opens system settings before
								// dismissing; the cancel button only cancels.
								if (flag)
								{
									getSystemSetting(context);
								}
								dialog.dismiss();
							}
						})
				.setNegativeButton(context.getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int i) {
								dialog.cancel();
							}
						}).create().show();
	}

	

	public static void getSystemSetting(Context context)
	{
		Intent intent;
		// Above API level 10 the general settings screen opens; older versions target the wireless
		// settings activity by explicit component.
		if(Build.VERSION.SDK_INT>10)
		{
		intent = new Intent(Settings.ACTION_SETTINGS);
		}
		else
		{
			intent = new Intent("/");
			 
	         ComponentName cm = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
	         intent.setComponent(cm);
	         // Replaces the placeholder action given to the constructor with VIEW.
	         intent.setAction("android.intent.action.VIEW");
		}
		context.startActivity(intent);
	}

	/**
	 * Same mapping as CM_ActivityUtil.showErrorMessage, but the fallback text uses the unknowError
	 * string and nothing is logged.
	 */
	public static void showErrorMessage(Context context, int iErr)
	{
		// 调用字符串显示数组
		String[] strErrorDescArray = context.getResources().getStringArray(R.array.error_code_list);

		CM_DVS_Center_Error enumError = CM_DVS_Center_Error.valueOf(iErr);

		// 取得错误描述
		String errorString = CM_DVS_Center_Error.valueOfString(strErrorDescArray, enumError);

		if (errorString != null)
		{
			 SG_Util.showDialoginfo(context, context.getResources().getString(R.string.IDS_ERROR_PROMPT), errorString, false);
		}
		else
		{
			SG_Util.showDialoginfo(context, context.getResources().getString(R.string.IDS_ERROR_PROMPT), context.getResources().getString(R.string.unknowError) + iErr, false);
		}
	}
	
	
	public static void writeToLocal(String nameString , String content) throws IOException{
    	// Lines go to checkLog under the external storage root; the folder and the file are
    	// created when missing.
    	String filePath = Environment.getExternalStorageDirectory().getPath()+"/checkLog/";
    	File file = new File(filePath);
    	if(!file.exists()){
    		// mkdir creates only this last folder; if the folder still does not exist afterwards,
    		// nothing is written and no error is raised.
    		file.mkdir();
    	}
    	if(file.exists()){
    		File file2 = new File(filePath+nameString);
    		if(!file2.exists()){
    			file2.createNewFile();
    		}
    		// The true flag appends, so each call adds one line; the content gets a newline and is
    		// encoded with the platform default charset.
    		FileOutputStream outputStream = new	FileOutputStream(file2,true);
    		try {
    			outputStream.write((content+"\n").getBytes());
    			outputStream.flush();
    		} finally {
    			// Closed in finally so the stream is released even when write or flush throws; the
    			// IOException still reaches the caller.
    			outputStream.close();
    		}
    	}
    }
}
