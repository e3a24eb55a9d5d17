/*
 * Hosts a video MonitorView under overlays for a loading spinner, a tip text and a recording
 * indicator, all inflated from one layout in init. The MonitorView drives these overlays through
 * the listener registered here, and it reports video sizes back so the view is resized to fit the
 * container with the video's aspect ratio. While the recording indicator is shown, a Timer fires
 * every second on its own thread and works out the elapsed recording time from the player data. It
 * hands that text to a Handler, which sets it on the thread that built this container. The only
 * shared mutable state is recordingStatusTaskTimer, which is non-null exactly while the
 * indicator's ticking task is scheduled.
 */
package com.lanlanex.app.center.videomgr;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draroren.xqjyp.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class MonitorContainer extends RelativeLayout {

    private final String tag = "MonitorContainer";

    private MonitorView monitorView;

    private ProgressBar progressBar;

    private TextView waiting_text;

    private ImageView recordingImg;

    private TextView recordingInfoTxt;

    /**
     * Null while the recording indicator is hidden; the null check before creating it keeps at
     * most one ticking task alive.
     */
    private Timer recordingStatusTaskTimer = null;

    /**
     * Opaque black in ARGB, while default_color has zero alpha and so is fully transparent.
     */
    private static final int click_color = 0xFF000000;

    private static final int default_color = 0x00000000;

    public MonitorContainer(Context context) {
        // Delegates so that both constructors run init.
        this(context, null);
    }

    public MonitorContainer(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    private void init (Context context) {
        // Because attachToRoot is true, the layout's children are added under this container. Each
        // lookup below needs its id in that layout; without the monitor id, monitorView is null
        // and registering the listener throws.
        LayoutInflater.from(context).inflate(R.layout.monitor_container_old, this,true);
        monitorView = (MonitorView) findViewById(R.id.monitor);
        progressBar = (ProgressBar)findViewById(R.id.progressBar_video);
        waiting_text = (TextView)findViewById(R.id.waiting_text);
        recordingImg = (ImageView)findViewById(R.id.recording_status_img);
        recordingInfoTxt = (TextView)findViewById(R.id.recording_status_txt);
        //加载完成桥接
        monitorView.setShowProgressListener(new MonitorView.ShowProgressListener() {
            @Override
            public void showProgress(boolean show) {
                if (show) {
                    // An explicit 80x80 size must be restored here because hiding shrinks the
                    // spinner's params to 0x0.
                    ViewGroup.LayoutParams progress_params = progressBar.getLayoutParams();
                    progress_params.width = 80;
                    progress_params.height = 80;
                    progressBar.setLayoutParams(progress_params);
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    ViewGroup.LayoutParams progress_params = progressBar.getLayoutParams();
                    progress_params.width = 0;
                    progress_params.height = 0;
                    progressBar.setLayoutParams(progress_params);
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean isShowing() {
                return progressBar.getVisibility() == View.VISIBLE;
            }

            @Override
            public void showTipText(boolean show, String text) {
                // Styling is applied only when text is given; a null text still shows the view,
                // but empty.
                if (show) {
                    waiting_text.setVisibility(View.VISIBLE);
                    if (text != null) {
                        waiting_text.setTextColor(Color.WHITE);
                        waiting_text.setTextSize(16);
                        waiting_text.setText(text);
                    } else {
                        waiting_text.setText("");
                    }
                } else {

                    waiting_text.setText("");
                    waiting_text.setVisibility(View.GONE);
                }
            }

            @Override
            public void showRecordingStatusInfo(boolean show) {
                if (show) {
                    ViewGroup.LayoutParams recording_img_params = recordingImg.getLayoutParams();
                    recording_img_params.width = 20;
                    recording_img_params.height = 20;
                    recordingImg.setLayoutParams(recording_img_params);
                    recordingImg.setVisibility(View.VISIBLE);
                    recordingInfoTxt.setVisibility(View.VISIBLE);
                    // Repeated show calls leave the running timer alone. A delay of 0 fills the
                    // text at once, and a tick follows every 1000 ms after that.
                    if (recordingStatusTaskTimer == null) {
                        recordingStatusTaskTimer = new Timer();
                        recordingStatusTaskTimer.scheduleAtFixedRate(new RecordingTaskTimerTask(),0,1000);
                    }

                } else {
                    ViewGroup.LayoutParams recording_img_params = recordingImg.getLayoutParams();
                    recording_img_params.width = 0;
                    recording_img_params.height = 0;
                    recordingImg.setLayoutParams(recording_img_params);
                    recordingImg.setVisibility(View.INVISIBLE);
                    recordingInfoTxt.setVisibility(View.INVISIBLE);
                    // A cancelled Timer cannot be scheduled again, so the field is cleared and the
                    // next show builds a fresh one.
                    if (recordingStatusTaskTimer != null) {
                        recordingStatusTaskTimer.cancel();
                        recordingStatusTaskTimer = null;
                    }
                }
            }

            @Override
            public boolean isRecordingStatusInfoShow() {
                // Reports shown if either the icon or the text is visible.
                return recordingImg.getVisibility() == View.VISIBLE || recordingInfoTxt.getVisibility() == View.VISIBLE;
            }

            @Override
            public void resetMonitorLayoutParams(int videoWidth, int videoHeight) {
                resetMonitorViewLayoutParams(videoWidth,videoHeight);
            }

        });
    }

    public void resetMonitorViewLayoutParams(int videoWidth, int videoHeight) {
        ViewGroup.LayoutParams container_params = this.getLayoutParams();
        int container_width = container_params.width;
        int container_height = container_params.height;
        // Sizes come from the container's own layout params, and a zero in either container or
        // video size would leave nothing to scale or would divide by zero, so the method returns
        // early.
        if (container_width == 0 || container_height == 0 || videoWidth ==0 || videoHeight == 0 || monitorView == null) {
            return;
        }
        //视频是长屏幕，需要按照 container的宽度计算monitorView的高度
        int if_long_video_width = container_width;
        // Integer division truncates. For a 1080x600 container and a 1920x1080 video, the
        // fit-width height is 1080*1080/1920 = 607 and the fit-height width is 600*1920/1080 =
        // 1066.
        int if_long_video_height = container_width * videoHeight / videoWidth;
        //视频是宽屏幕，需要按照 container的高度计算monitorView的宽度
         int if_wide_video_width = container_height * videoWidth / videoHeight;
         int if_wide_video_height = container_height;

        int monitor_width = 0;
        int monitor_height = 0;
        // Fit-width is used when its height fits. In the example 607 exceeds 600, so the view
        // becomes 1066x600, which fits inside the container in both cases.
        if (if_long_video_height <= container_height) {
            monitor_width = if_long_video_width;
            monitor_height = if_long_video_height;
        } else {
            monitor_width = if_wide_video_width;
            monitor_height = if_wide_video_height;
        }

        // The cast requires the MonitorView's params to be RelativeLayout params.
        LayoutParams monitor_params = (LayoutParams)monitorView.getLayoutParams();
        monitor_params.width = monitor_width;
        monitor_params.height = monitor_height;
        monitorView.setLayoutParams(monitor_params);
    }

    public MonitorView getMonitorView () {
        return monitorView;
    }

    public void setVisible(int visibility) {
        // Visibility is set only when it differs, and the monitor and this container are both
        // updated.
        if (monitorView.getVisibility() != visibility) {
            monitorView.setVisibility(visibility);
        }
        if (visibility != this.getVisibility()) {
            this.setVisibility(visibility);
        }
    }

    private static final int SET_RECORDINGTXT_MAINTHREAD = 1;
    /**
     * Timer threads must not touch views, so the timer task sends messages here. The no-argument
     * Handler runs them on the Looper of the thread that constructed this container.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SET_RECORDINGTXT_MAINTHREAD) {
                String dateStr = (String) msg.obj;
                recordingInfoTxt.setText(dateStr);
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Non-static inner class, so run reads the outer monitorView, handler and recordingInfoTxt.
     */
    class RecordingTaskTimerTask extends TimerTask {
        private long hour = 0;
        private long minute = 0;
        private long second = 0;
        @Override
        public void run() {
            if (recordingInfoTxt != null) {
                PlayerData playerData = monitorView.getPlayerData();
                // With no player data there is no start time, so the tick is skipped and the text
                // keeps its last value.
                if (playerData == null) {
                    return;
                }
                long recordingStartDate = playerData.recordingStartDate;
                long tem = System.currentTimeMillis() - recordingStartDate;
                // Splits elapsed milliseconds into parts: 3,725,000 ms gives hour 1, minute
                // 125,000/60,000 = 2 and second 5,000/1,000 = 5, shown as 01:02:05.
                hour = tem / 3600000L;
                minute = (tem - hour * 3600000L) / 1000 / 60;
                second = (tem - hour * 3600000L - minute * 1000 * 60) / 1000;
                // The parts are written into a Date's time fields so that SimpleDateFormat can
                // zero-pad them as HH:mm:ss.
                Date date = new Date();
                date.setHours((int) hour);
                date.setMinutes((int) minute);
                date.setSeconds((int) second);
                SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
                String dateString = format.format(date);
                // The formatted string travels as the message obj and is read back by
                // handleMessage.
                Message msg = handler.obtainMessage(SET_RECORDINGTXT_MAINTHREAD, dateString);
                handler.sendMessage(msg);
                Log.i(tag, "dateString = " + dateString +" recordingStartDate = " + recordingStartDate +" tem = " + tem);
            }
        }
    }


    /**
     * 不用多余的设置颜色
     */
    public static int getClickColor() {
        // Static accessor for the opaque click color.
        return click_color;
    }


    /**
     * 不用多余的设置颜色
     */
    public static int getDefaultColor() {
        // Static accessor for the transparent default color.
        return default_color;
    }

    public void setMonitorViewMargin(int px) {
        if (monitorView != null) {
            // Sets the same pixel margin on all four sides. The cast expects RelativeLayout
            // params, and a null monitorView makes the call do nothing.
            RelativeLayout.LayoutParams layoutParams = (LayoutParams) monitorView.getLayoutParams();
            layoutParams.setMargins(px,px,px,px);
            monitorView.setLayoutParams(layoutParams);
        }
    }
}
