/*
 * Runs as a foreground service that pauses the shared MusicPlayer during phone calls and resumes
 * it when the line goes idle. Binding registers a broadcast receiver for outgoing calls and phone
 * state. onDestroy releases the player, unregisters that receiver and leaves the foreground. The
 * binder has no methods of its own.
 */
package com.draroren.xqjyp.music;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.TelephonyManager;

/**
 * 音乐播放服务
 */
public class PlayerService extends Service {

    private final MusicPlayer player = MusicPlayer.getInstance();
    private final PlayerBinder binder = new PlayerBinder();

    public class PlayerBinder extends Binder {
    }

    private SystemReceiver receiver;

    @Override
    public IBinder onBind(Intent intent) {
        IntentFilter intentFilter = new IntentFilter();
        receiver = new SystemReceiver();
        intentFilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
        intentFilter.addAction("android.intent.action.PHONE_STATE");
        // These broadcasts are delivered only when the app holds the matching phone permissions.
        registerReceiver(receiver, intentFilter);
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // startForeground needs a non-zero id; it runs on creation, before any client binds.
        startForeground(1, new Notification());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        player.release();

        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        stopForeground(true);
    }

    public class SystemReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action)) {
                PlayerService.this.pauseForCall();
            } else {
                // Phone state is read from TelephonyManager's current call state rather than from
                // the intent extras: ringing and off-hook pause playback, and idle resumes it.
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Service.TELEPHONY_SERVICE);
                switch (tm.getCallState()) {
                    case TelephonyManager.CALL_STATE_RINGING:// 来电
                        PlayerService.this.pauseForCall();
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:// 挂断
                        PlayerService.this.resumeAfterCall();
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:// 通话
                        PlayerService.this.pauseForCall();
                        break;
                }
            }
        }
    }

    public void pauseForCall() {
        player.pause();
    }

    public void resumeAfterCall() {
        player.resume();
    }
}
