/*
 * Stand-in for the EZ (Ezviz) Open SDK player (com.videogo.openapi.EZPlayer), the not-served camera
 * stream. No stream is received: a real play draws one plain frame naming the camera on the surface and
 * reports to the app's handler as the SDK does: 125 started, 134 "width:height", then 102 success, or
 * 103 failure when the SDK has no access token. getStreamFlow counts the bytes of the frames drawn.
 */
package com.videogo.openapi;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.view.SurfaceHolder;

public class EZPlayer {
    private static final int MSG_REALPLAY_PLAY_SUCCESS = 102;
    private static final int MSG_REALPLAY_PLAY_FAIL = 103;
    private static final int MSG_REALPLAY_PLAY_START = 125;
    private static final int MSG_VIDEO_SIZE_CHANGED = 134;

    private final EZOpenSDK sdk;
    private final String deviceSerial;
    private final int cameraNo;
    private Handler handler;
    private SurfaceHolder holder;
    private boolean playing;
    private long streamFlow;

    EZPlayer(EZOpenSDK sdk, String deviceSerial, int cameraNo) {
        this.sdk = sdk;
        this.deviceSerial = deviceSerial;
        this.cameraNo = cameraNo;
    }

    public boolean setHandler(Handler handler) {
        this.handler = handler;
        return true;
    }

    public boolean setSurfaceHold(SurfaceHolder holder) {
        this.holder = holder;
        if (playing) drawFrame();
        return true;
    }

    public boolean startRealPlay() {
        send(MSG_REALPLAY_PLAY_START, null);
        if (!sdk.hasToken()) {
            send(MSG_REALPLAY_PLAY_FAIL, null);
            return false;
        }
        playing = true;
        boolean hd = sdk.videoLevel(deviceSerial, cameraNo) >= EZConstants.EZVideoLevel.VIDEO_LEVEL_HD.getVideoLevel();
        send(MSG_VIDEO_SIZE_CHANGED, hd ? "1280:720" : "640:360");
        drawFrame();
        send(MSG_REALPLAY_PLAY_SUCCESS, null);
        return true;
    }

    public boolean stopRealPlay() {
        playing = false;
        return true;
    }

    public boolean openSound() {
        return playing;
    }

    public long getStreamFlow() {
        return streamFlow;
    }

    public void release() {
        stopRealPlay();
        handler = null;
        holder = null;
    }

    private void drawFrame() {
        if (holder == null) return;
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) return;
        try {
            canvas.drawColor(Color.DKGRAY);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setTextSize(canvas.getHeight() / 10f);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(deviceSerial + " #" + cameraNo, canvas.getWidth() / 2f, canvas.getHeight() / 2f, paint);
            streamFlow += (long) canvas.getWidth() * canvas.getHeight() * 2;
        } finally {
            holder.unlockCanvasAndPost(canvas);
        }
    }

    private void send(int what, Object obj) {
        if (handler != null) handler.obtainMessage(what, obj).sendToTarget();
    }
}
