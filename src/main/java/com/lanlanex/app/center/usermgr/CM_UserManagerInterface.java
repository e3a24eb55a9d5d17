/*
 * Turns user-manager callbacks into Android Handler messages so that a handler-owning component
 * receives them as messages instead of as direct calls. Each forwarding callback picks a fixed
 * message code for `what`, puts the error or flags into `arg1` and `arg2`, and sends the message
 * to the stored handler. Booleans travel as 1 or 0. After `removeHandler` nulls the handler, every
 * callback returns without sending anything. The two account-balance callbacks are accepted and
 * ignored.
 */
package com.lanlanex.app.center.usermgr;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.mivino.monitor.center.c.UserManagerListener;

/**
 * Handler处理消息
 */
public class    CM_UserManagerInterface extends UserManagerListener {
    private static final String tag = "--->SG_UserManager<---";

    /**
     * Each callback checks this for null first, so a callback that arrives after `removeHandler`
     * is dropped instead of failing.
     */
    private Handler             mHandler;

    public CM_UserManagerInterface(Handler handler) {

        this.mHandler = handler;
    }

    /**
     * Detaches the receiver. Callbacks that arrive later may still log, but they return before
     * building a message.
     */
    public void removeHandler() {
        Log.i(tag, "remove handler");
        this.mHandler = null;
        System.gc();
    }

    @Override
    public void onConnectError(int error) {

        Log.i(tag, "onConnectError");
        if (mHandler == null) {
            return;
        }
        Message message =
                mHandler.obtainMessage(1803, error, 0);
        mHandler.sendMessage(message);
    }

    @Override
    public void onGetOwnerPermDataReply(int error, boolean notifyMesVoiceOff) {

        Log.i(tag, "onGetOwnerPermDataReply");
        if (mHandler == null) {
            return;
        }
        // The error goes in `arg1` and the flag in `arg2`, so error 0 with the flag true is sent
        // as (1805, 0, 1).
        Message message =
                mHandler.obtainMessage(1805, error,
                        notifyMesVoiceOff ? 1 : 0);
        mHandler.sendMessage(message);
    }

    @Override
    public void onNotifyClientReconnectFailed(int error) {

        Log.i(tag, "onNotifyClientReconnectFailed");
        if (mHandler == null) {
            return;
        }
        Message message =
                mHandler.obtainMessage(1802, error, 0);
        mHandler.sendMessage(message);
    }

    @Override
    public void onUnrecvError(int error) {

        Log.i(tag, "onUnrecvError");
        if (mHandler == null) {
            return;
        }
        Message message =
                mHandler.obtainMessage(1804, error, 0);
        mHandler.sendMessage(message);
    }

    @Override
    public void onUserDataReady(int error) {

        Log.i(tag, "onUserDataReady");
        if (mHandler == null) {
            return;
        }
        Message message =
                mHandler.obtainMessage(1801, error, 0);
        mHandler.sendMessage(message);
    }

    @Override
    public void onNotifyPermChange(boolean onlyViewService,
            boolean notifyMesVoiceOff) {

        if (mHandler == null) {
            return;
        }
        // Both flags travel as 1 or 0. For example, `onlyViewService` false with
        // `notifyMesVoiceOff` true gives `arg1` 0 and `arg2` 1.
        Message message =
                mHandler.obtainMessage(
                        1090,
                        onlyViewService ? 1 : 0, notifyMesVoiceOff ? 1 : 0);
        mHandler.sendMessage(message);
    }

    @Override
    public void onChangePasswordResponse(int error) {
        if (mHandler == null) {
            return;
        }
        Message message =
                mHandler.obtainMessage(1088, error, 0);
        mHandler.sendMessage(message);
    }

    @Override
    public void onNotifyClientLogout(int error) {

        if (mHandler == null) {
            return;
        }
        Message message =
                mHandler.obtainMessage(1089, error, 0);
        mHandler.sendMessage(message);
    }

    /**
     * Balance data is received here but not passed on to the handler.
     */
    @Override
    public void onGetAccountBalanceInfo(int error, long minutesLeft, long minutesUsed) {

    }

    @Override
    public void onSyncLogonAccountBalanceInfo(long minutesLeft, long minutesUsed) {

    }
}
