/*
 * Login screen that shows a splash view for two seconds, then a form with user name, password and
 * a server address and port panel that can be shown or hidden. A CM_SDKDevCenter is built with a
 * message Handler, and every Message that Handler receives goes to getAction. On a valid click,
 * onLoginButton runs userLogin on a background thread while a progress dialog shows. Message 1801
 * with a success code opens CM_MainActivity and finishes this activity; any other code, or
 * messages 1802 to 1804, closes the dialog and shows the error. The user listener is added in
 * onCreate and removed in onPause.
 */
package com.lanlanex.app.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.draroren.xqjyp.R;
import com.mivino.monitor.center.outlet.CM_DVS_Center_Error;
import com.lanlanex.app.logutil.AnimationView;
import com.lanlanex.app.logutil.CM_SplashView;
import com.lanlanex.app.util.SG_Util;
import com.lanlanex.app.sdkdevcenter.CM_SDKDevCenter;
import com.lanlanex.app.util.CM_ActivityUtil;

@SuppressLint("NewApi")
public class CM_LoginActivity extends CM_BaseActivity implements View.OnClickListener{
	private static final String TAG = "-->CM_LoginActivity<--";
	private EditText edit_name, edit_password,serverIp,serverPort;
	private AnimationView animationView;
	private Handler handler;
	private String user_name, user_pwd,login_ip,login_port;
	/**
	 * login_flag_setting is toggled by the setting button and reset to false when the server
	 * fields fail the check; login_flag_user holds the last getUser_2 result.
	 */
	private boolean login_flag_setting = false,login_flag_user = false;
	private AlertDialog.Builder bDialog;
	private View splashView,loginView,view_container,serverView;
	private ProgressDialog dialog;
	private CM_SDKDevCenter appCenter = null;
	/**
	 * Set on a valid login click and read by the login thread; cleared on success and on the back
	 * key.
	 */
	private boolean logFlag = false;//判断是否可以登陆
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		animationView = new AnimationView(this);
		splashView = new CM_SplashView(this).getSplashView();
		animationView.initAnimation(splashView, R.anim.anim);
		setContentView(splashView);
		handler = new Handler();
		// The posted Runnable still runs after the field is reassigned below, because the queued
		// message keeps its own Handler. initView runs inside it, so the form fields stay null for
		// the first 2000 ms.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loginView = LayoutInflater.from(CM_LoginActivity.this).inflate(R.layout.activity_main, null);
				animationView.initAnimation(splashView, R.anim.right_out);
				animationView.initAnimation(loginView, R.anim.right_in);
				setContentView(loginView);
				initView();
				// Drops the splash references once the login view is shown.
				animationView = null;
				splashView = null;
				loginView = null;
			}
		}, 2000);
		// This second Handler is the one passed to CM_SDKDevCenter; each Message it receives is
		// routed to getAction.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				getAction(msg);
			}
	    };
	    appCenter = new CM_SDKDevCenter(CM_LoginActivity.this, handler);
	    // addUserListener is static and attaches the listener that the constructor just built from
	    // this handler.
	    appCenter.addUserListener();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the addUserListener in onCreate; userLogin also adds the listener again on
		// each login attempt.
		appCenter.removeUserListener();
	}
	
	/**
	 * 界面初始化
	 */
	private void initView() {
		findViewById(R.id.login).setOnClickListener(this);
		findViewById(R.id.setting).setOnClickListener(this);
		View view_user = findViewById(R.id.user_login);
		edit_name = (EditText) view_user.findViewById(R.id.userName);
		edit_password = (EditText) view_user.findViewById(R.id.user_passWord);
		
		view_container = findViewById(R.id.net_set);
		serverIp = (EditText) view_container.findViewById(R.id.server_ip);
		serverPort = (EditText) view_container.findViewById(R.id.server_port);
		
		//默认用户
		edit_name.setText("user01");
		edit_password.setText("");
		//默认服务器
		serverIp.setText("203.0.113.42");
		serverPort.setText("6666");
		
		// getUser_2 reads both fields again before each login, so edits after this point are still
		// picked up.
		login_ip = serverIp.getText().toString();
		login_port = serverPort.getText().toString();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			// Only a true getUser_2 result sets logFlag and starts the login.
			if (getUser_2()) {
				logFlag = true;
				onLoginButton(v);
			}
			break;
		case R.id.setting:
			login_flag_setting = !login_flag_setting;
			showNetServerSetting(login_flag_setting);
			break;
		}
	}
	
	private boolean getUser_2() {
		user_name = edit_name.getText().toString();
		user_pwd = edit_password.getText().toString();
		login_ip = serverIp.getText().toString();
		login_port = serverPort.getText().toString();
		// The names demo and admin skip the empty-field check, so they pass even with an empty
		// password.
		if (!user_name.equals("demo") && !user_name.equals("admin")) {
			if(user_name.equals(null) || user_name.equals("") || user_pwd.equals(null) || user_pwd.equals("")){
				/**
				 * 通过比较两个字符串的长度来判断错误
				 */
				if(user_name.length() > user_pwd.length()){
					msgToast("请输入登录密码");
				}else{
					msgToast("请输入用户名");
				}
				login_flag_user = false;
			}else{
				login_flag_user = true;
			}
		}else{
			login_flag_user = true;
		}
		return login_flag_user;
	}
	
	private void showNetServerSetting() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				login_ip = serverIp.getText().toString();
				login_port = serverPort.getText().toString();
				if (login_ip.equals(null) || login_ip.equals("")
						|| login_port.equals(null) || login_port.equals("")) {
					String reminder = "";
					String portText = "";
					if(!login_ip.equals(null) && !login_ip.equals("")){
						reminder = login_ip;
					}
					
					if(!login_port.equals(null) && !login_port.equals("")){
						portText = login_port;
					}
					
					if(reminder.length() > portText.length()){
						reminder = "请输入服务器端口";
					}else{
						reminder = "请输入服务器地址";
					}
					/**
					 * 服务器地址非法，弹出提示框
					 */
					login_flag_setting = false;
					msgToast(reminder);
					dialog.dismiss();
					serverView = null;
				}else{
					login_flag_setting = true;
				}
			}
		});
		builder.setView(serverView);
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Shows or hides the server panel. When showing it, the method checks that the current address
	 * and port are both non-empty and toasts which one to fill in.
	 */
	private void showNetServerSetting(boolean flag) {
		if (flag) {
			view_container.setVisibility(View.VISIBLE);
			login_ip = serverIp.getText().toString();
			login_port = serverPort.getText().toString();
			if (login_ip.equals(null) || login_ip.equals("")
					|| login_port.equals(null) || login_port.equals("")) {
				String reminder = "";
				String portText = "";
				if(!login_ip.equals(null) && !login_ip.equals("")){
					reminder = login_ip;
				}
				
				if(!login_port.equals(null) && !login_port.equals("")){
					portText = login_port;
				}
				
				// reminder holds the address only when it is non-empty, and portText holds the
				// port likewise. A non-empty address with an empty port gives a length above 0 and
				// asks for the port; every other failing case asks for the address.
				if(reminder.length() > portText.length()){
					reminder = "请输入服务器端口";
				}else{
					reminder = "请输入服务器地址";
				}
				/**
				 * 服务器地址非法，弹出提示框
				 */
				login_flag_setting = false;
				msgToast(reminder);
				serverView = null;
			}else{
				login_flag_setting = true;
			}
		}else{
			view_container.setVisibility(View.GONE);
		}
	}
	
	private void msgToast(String msg){
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 登陆按钮监听  click
	 * 
	 * @param view
	 */
	public void onLoginButton(View view) {
		// Login proceeds only when SG_Util.isFlyState is false and SG_Util.isVaildNetWork is true;
		// otherwise a dialog offers to open the system settings.
		if(!SG_Util.isFlyState(this) && SG_Util.isVaildNetWork(this)){
			int portValue;
			try {
				// A non-numeric port becomes -1, so it fails the range check below.
				portValue = Integer.parseInt(login_port);
			} catch (NumberFormatException e) {
				portValue = -1;
			}
			if (portValue < 0 || portValue > 65535) {
				msgToast("请输入服务器端口");
				return;
			}
			// userLogin takes a short, so ports above 32767 become negative values with the same
			// low 16 bits; for example, 40000 becomes -25536.
			final short port = (short) portValue;
			// showWaitDialog only builds the ProgressDialog; it is shown here and dismissed in
			// getAction.
			showWaitDialog();
			dialog.show();
			// The login call runs off the UI thread. Its return value is only logged; the screen
			// reacts only to Messages handled in getAction.
			new Thread(new Runnable(){
				@Override
				public void run() {
					// Checked on the worker thread, so if the back key clears logFlag before this
					// runs, the call is skipped.
					if (logFlag) {
						Log.i(TAG,
								"login result"
										+ Integer.toString(appCenter.userLogin(user_name, user_pwd, login_ip, port)));
					}
				}
			}).start();
		}else{
			new AlertDialog.Builder(this).setTitle("无网络连接")
			.setMessage("是否进行网络设置")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					SG_Util.getSystemSetting(CM_LoginActivity.this);
					dialog.dismiss();
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			}).show();
		}
	}
	
	/**
	 * 各监听返回对应action
	 */
	private void getAction(Message msg){
		switch (msg.what) {
		// arg1 carries a CM_DVS_Center_Error code: CM_DCE_OPERATE_SUCCESS leads to the main
		// screen, and any other value is shown as an error.
		case 1801: {
				int error = msg.arg1;
				CM_DVS_Center_Error rcErrorCode = CM_DVS_Center_Error.valueOf(error);
				if (rcErrorCode == CM_DVS_Center_Error.CM_DCE_OPERATE_SUCCESS){
					Intent loginIntent = new Intent(CM_LoginActivity.this,CM_MainActivity.class);
					logFlag = false;
					Log.i(TAG, "------>startActivity");
					startActivity(loginIntent);
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
						dialog = null;
					}
					// After the handler field is cleared and finish is called, the activity
					// closes, and onDestroy then releases the SDK center references.
					handler = null;
					System.out.println(handler == null ? true : false);
					finish();
				}else{
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
						dialog = null;
					}
					CM_ActivityUtil.showErrorMessage(CM_LoginActivity.this, error);
				}
			}
			break;
		// Messages 1802 to 1804 are handled the same way: close the wait dialog and show the error
		// code from arg1.
		case 1802:{
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
				int errorCode = msg.arg1;
				CM_ActivityUtil.showErrorMessage(CM_LoginActivity.this, errorCode);
			}
			break;
		case 1803:{
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
				int errorCode = msg.arg1;
				CM_ActivityUtil.showErrorMessage(CM_LoginActivity.this, errorCode);
			}
			break;
		case 1804:{
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
				int errorCode = msg.arg1;
				CM_ActivityUtil.showErrorMessage(CM_LoginActivity.this, errorCode);
			}
			break;
		}
	}
	
	/**
	 * 登录等待ProgressDialog
	 */
	private void showWaitDialog(){
		// A fresh dialog is made for each login attempt; getAction sets the field back to null
		// after dismissing it.
		dialog = new ProgressDialog(this);
		dialog.setTitle("登录");
		dialog.setMessage("正在登录...");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		/**
		 * 释放app中心资源
		 */
		if(appCenter != null){
			// Clears the static references in CM_SDKDevCenter, so its user listener stays null
			// until a new CM_SDKDevCenter is constructed.
			appCenter.releaseSDKDevRes();
		}
	}
	
	//系统回退键监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.d(TAG, "----->onKeyDown");
			logFlag = false;
			handler = null;
			// onDestroy is called directly so the SDK references are released before System.exit
			// ends the process.
			onDestroy();
			System.exit(0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
