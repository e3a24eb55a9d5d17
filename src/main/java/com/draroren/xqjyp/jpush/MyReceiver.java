/*
 * Handles push-service broadcasts by action. Most actions are only logged; a custom message is
 * rebroadcast locally when the main screen is in the foreground. For an opened notification, the
 * msg_type in its extras decides between starting UpdateService and opening the main tab screen
 * with the push extras. bundleToString renders all extras for the log line written for each
 * broadcast.
 */
package com.draroren.xqjyp.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.orhanobut.logger.Logger;
import com.draroren.xqjyp.activity.MainTabActivity;
import com.draroren.xqjyp.controls.UpdateService;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.d("JPush", "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + bundleToString(bundle));

        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            Log.d("JPush", "[MyReceiver] 接收Registration Id : " + bundle.getString("cn.jpush.android.REGISTRATION_ID"));
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            Log.d("JPush", "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
            forwardMessage(context, bundle);
        }
        else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            Log.d("JPush", "[MyReceiver] 接收到推送下来的通知");

            // getInt returns 0 when the id extra is absent.
            int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
            Log.d("JPush", "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            String content = bundle.getString("cn.jpush.android.EXTRA");
        	Logger.d(content);
            Log.d("JPush", "[MyReceiver] 用户点击打开了通知");
            Log.e("jpush content", "content="+content);
            if (content != null) {
            	try {
            	JSONObject jsonNotify = new JSONObject(content);
            	// msg_type stays 0 when the key is absent or its text is not an integer, e.g.
            	// "abc" gives 0, so such notifications take the open-screen branch.
            	int msg_type = 0;
            	if(jsonNotify.has("msg_type")){
            		try {
            			// getString also returns numeric JSON values as text, so both 7 and "7"
            			// parse to 7.
            			msg_type = Integer.parseInt(jsonNotify.getString("msg_type"));
            		} catch (NumberFormatException e) {
            			msg_type = 0;
            		}
            	}
            	// msg_type 7 starts the update service, any other type opens the target screen
            	if(msg_type != 7){
            	Intent intent2 = new Intent();
            	intent2.setClass(context, getTargetActivity(intent2, msg_type));
                // The original push extras are copied onto the launch intent together with an
                // isjpush flag set to true.
                bundle.putBoolean("isjpush", true);
            	intent2.putExtras(bundle);
                // NEW_TASK is needed to start an activity from a receiver context; CLEAR_TOP
                // reuses an existing instance and finishes any activities above it.
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            	//打开自定义的Activity
            	context.startActivity(intent2);
            	} else {
            		Intent intent6 = new Intent(context,UpdateService.class);
            		context.startService(intent6);
            	}
            
            	}catch (JSONException e) {
        			e.printStackTrace();
        		}
            }
        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
            Log.d("JPush", "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
        } else if("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())){
            // Defaults to false when the extra is missing.
            boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
            Log.e("JPush", "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
        } else {
            Log.d("JPush", "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    // 打印所有的 intent extra 数据
    private static String bundleToString(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            // The notification id is stored as an int and the connection flag as a boolean, so
            // each is read with the matching getter; every other key is read as a string.
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            }else if(key.equals("cn.jpush.android.CONNECTION_CHANGE")){
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    // Broadcasts the custom message while the main screen is in the foreground
    private void forwardMessage(Context context,Bundle bundle){
    	// isForeground is a static flag on MainTabActivity; when it is false the message goes no
    	// further than the log line in onReceive.
    	boolean isForeground = MainTabActivity.isForeground;
		if(isForeground){
			String message = bundle.getString("cn.jpush.android.MESSAGE");
			String extras = bundle.getString("cn.jpush.android.EXTRA");
			Intent msgIntent = new Intent("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
			msgIntent.putExtra("message", message);
            // extras are attached only when PushHelper.isEmpty reports them non-empty and they
            // parse as a JSON object with at least one key; "{}" or invalid JSON leaves the
            // broadcast with just the message.
            if (!PushHelper.isEmpty(extras)){
            	try {
					JSONObject extraJson = new JSONObject(extras);
            		if (null != extraJson && extraJson.length() > 0) {
            			msgIntent.putExtra("extras", extras);
                    }
				} catch (JSONException e) {
					
				}
            }
            context.sendBroadcast(msgIntent);
        }
    }

    /**
     * Every msg_type other than 7 resolves to MainTabActivity; neither the intent nor the type is
     * consulted.
     */
    private Class<?> getTargetActivity(Intent intent, int msg_type) {
    	return MainTabActivity.class;
    }

}
