/*
 * Plays one camera's live stream, given as an EZCameraInfo extra, on a SurfaceView through an
 * EZPlayer. onCreate stores the screen size and a navigation bar height in LocalInfo and creates
 * the player, and onResume starts playback. The player reports back through handler. Its messages
 * close the progress dialog, switch once to HD quality with a stream restart, and drive a traffic
 * readout that a Timer requests every second. playState guards restarts; onStop stops the stream
 * and timer, and onDestroy releases the player.
 */
package com.draroren.xqjyp.func.home.camera;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.orhanobut.logger.Logger;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.BaseActivity;
import com.draroren.xqjyp.widget.LoadingDialog;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZPlayer;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.util.LocalInfo;
import com.videogo.util.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class CameraRealPlayActivity extends BaseActivity implements SurfaceHolder.Callback {
    @BindView(R.id.realplay_flow_tv)
    TextView mRealPlayFlowTv;
    @BindView(R.id.realplay_control_rl)
    LinearLayout mRealplayControlRl;
    @BindView(R.id.rl_header)
    RelativeLayout mRlHeader;
    private EZCameraInfo cameraInfo;
    /**
     * Last orientation seen in onConfigurationChanged; adjustLayout chooses the layout from it.
     */
    private int orientation;
    private SurfaceView surfaceView = null;
    private SurfaceHolder surfaceHolder = null;
    private EZPlayer player = null;
    private Timer flowTimer;
    private TimerTask flowTimerTask;
    /**
     * Stream counter at the previous readout, so each readout shows the increase; set back to 0
     * whenever playback stops.
     */
    private long lastFlow = 0;
    /**
     * 0 before any play, 1 after startPlay, 2 after a stop, and 3 once message 102 has arrived;
     * startPlay does nothing in states 1 and 3.
     */
    private int playState = 0;
    /**
     * Shown while the quality change runs; it exists only if initPlayer had a camera and got a
     * player.
     */
    private LoadingDialog loadingDialog = null;
    private LocalInfo localInfo;
    /**
     * Set once the first quality change finishes, whether or not it worked, so HD is requested
     * only once per activity.
     */
    private boolean levelSettled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_real_play);
        ButterKnife.bind(this);
        // The key matches the one CameraBeanViewProvider puts on the intent.
        this.cameraInfo = getIntent().getParcelableExtra("com.videogo.EXTRA_CAMERA_INFO");
        Logger.d(cameraInfo);
        localInfo = LocalInfo.getInstance();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // LocalInfo keeps these pixel sizes for adjustLayout to read back.
        localInfo.setScreenWidthHeight(dm.widthPixels, dm.heightPixels);
        // 25 dp turned into whole pixels, rounded up: at density 2.75 this is 68.75, stored as 69.
        localInfo.setNavigationBarHeight((int) Math.ceil(25 * getResources().getDisplayMetrics().density));
        initPlayer();
    }

    /**
     * 初始化播放控制器
     */
    private void initPlayer() {
        showBackButton("");
        setToolbarTitle(cameraInfo.getCameraName());
        surfaceView = (SurfaceView) this.findViewById(R.id.realplay_sv);
        surfaceHolder = surfaceView.getHolder();
        // The surface callbacks below keep the player pointed at the current surface as it is
        // created and destroyed.
        surfaceHolder.addCallback(this);

        if (cameraInfo != null) {
            if (null == player) {
                //创建播放器对象
                player = EZOpenSDK.getInstance().createPlayer(cameraInfo.getDeviceSerial(), cameraInfo.getCameraNo());
            }
            // If the SDK returns no player, no handler or dialog is set up and onResume skips
            // playback.
            if (null == player) {

                return;
            }
            // Every status message from the player arrives on handler.
            player.setHandler(handler);
            player.setSurfaceHold(surfaceHolder);
            loadingDialog = new LoadingDialog(this, android.R.style.Theme_Translucent_NoTitleBar);
            // Back cannot close the dialog while quality is being set; only the handler closes it.
            loadingDialog.setCancelable(false);
        }
    }

    /**
     * 开始播放
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (player != null) {
            // Runs on every return to the foreground, so playback resumes after onStop stopped it;
            // the progress dialog shown here is closed by message 102 or 103.
            player.startRealPlay();
            showProgressDialog(this, R.string.please_wait);
        }
    }

    /**
     * 开始实时播放
     */
    private void startPlay() {
        Logger.d("开始播放");
        // Calls made while starting or already playing are ignored, so the stream is not started
        // twice.
        if (playState == 1 || playState == 3) {
            return;
        }
        playState = 1;
        if (cameraInfo != null) {
            if (null == player) {
                //创建播放器对象
                player = EZOpenSDK.getInstance().createPlayer(cameraInfo.getDeviceSerial(), cameraInfo.getCameraNo());
            }
            // The handler and surface are set again because the player may be new here and
            // surfaceHolder may have changed since initPlayer.
            player.setHandler(handler);
            player.setSurfaceHold(surfaceHolder);
            player.startRealPlay();
        }
    }

    /**
     * 停止实时播放
     */
    private void stopRealPlay() {
        Logger.d("stopRealPlay");
        playState = 2;
        stopFlowTimer();
        if (player != null) {
            player.stopRealPlay();
        }
        lastFlow = 0;
    }

    /**
     * Created on the main thread while the activity is built, so messages from the player, the
     * timer and the quality thread are all handled on the main thread, where views and dialogs can
     * be touched.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 视频播放成功
                case 102:
                    Logger.d("实时播放成功");
                    // The traffic readout starts only once the stream runs.
                    startFlowTimer();
                    player.openSound();

                    dismissProgressDialog();
                    playState = 3;
                    // 首次播放成功时设置高清画质
                    if (!levelSettled) {
                        // On the first success a new thread calls setVideoLevel and posts 105 or
                        // 106 back here. After 105 the stream is stopped and started again, and
                        // the second 102 finds levelSettled true and closes this dialog in the
                        // else branch.
                        loadingDialog.setLoadingText("正在设置画面质量…");
                        loadingDialog.show();

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    EZOpenSDK.getInstance().setVideoLevel(cameraInfo.getDeviceSerial(), cameraInfo.getCameraNo(),
                                            EZConstants.EZVideoLevel.VIDEO_LEVEL_HD.getVideoLevel());
                                    Logger.d("设置清晰度成功");
                                    Message msg = Message.obtain();
                                    msg.what = 105;
                                    handler.sendMessage(msg);
                                } catch (BaseException e) {
                                    Logger.e(e, "设置清晰度失败");
                                    Message msg = Message.obtain();
                                    msg.what = 106;
                                    handler.sendMessage(msg);
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    } else {
                        // Reached on later successes, including the one after the HD restart; any
                        // exception from the dialog is printed and ignored.
                        try {
                            loadingDialog.setLoadingText(null);
                            loadingDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // 视频播放失败
                case 103:
                    Logger.d("实时播放失败");
                    dismissProgressDialog();
                    // Closes only a dialog still on screen, such as one left from the quality
                    // change.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        try {
                            loadingDialog.setLoadingText(null);
                            loadingDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    showToast("播放失败!");
                    break;
                case 125:
                    Logger.d("开始实时播放");
                    break;
                // 画质调节成功回调
                case 105:
                    // The restart happens only while the stream is still playing; after a stop in
                    // between, only levelSettled changes.
                    if (playState == 3) {
                        stopRealPlay();
                        // 等待播放器释放完成
                        SystemClock.sleep(500);
                        startPlay();
                    }
                    // Set after startPlay returns, yet before the restarted stream's 102 is
                    // handled, because that arrives as a later message.
                    levelSettled = true;
                    break;
                // 画质调节失败回调
                case 106:
                    // The quality is left as it was, and since levelSettled becomes true, later
                    // successes do not try again.
                    try {
                        loadingDialog.setLoadingText(null);
                        loadingDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    levelSettled = true;
                    break;
                // 分辨率回调
                case 134:
                    try {
                        // obj is expected as "width:height", so "1280:720" logs 1280 x 720; a
                        // missing or malformed value is caught and only printed.
                        String[] res = ((String) (msg.obj)).split(":");
                        Logger.d("分辨率为：" + Integer.parseInt(res[0]) + " x " + Integer.parseInt(res[1]));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // 流量统计更新
                case 200:
                    // Posted once a second by the flow timer.
                    updateFlow();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 全屏按钮点击事件
     */
    @OnClick(R.id.fullscreen_button)
    public void onFullscreenButtonClicked() {
        // Only requests landscape; onConfigurationChanged then hides the header and controls, and
        // back returns to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    private void updateFlow() {
        // No readout is taken while the text is hidden or there is no player.
        if (player != null && mRealPlayFlowTv.getVisibility() == View.VISIBLE) {
            long flow = player.getStreamFlow();
            showFlow(flow);
        }
    }

    private void showFlow(long flow) {
        // Example: lastFlow 204800 and flow 256000 give 51200, shown as "50.00 k/s "; a value
        // below the last one shows 0.
        long flowDiff = (flow - lastFlow);
        if (flowDiff < 0) {
            flowDiff = 0;
        }
        // Dividing by 1024 gives kilobytes for the one-second timer period.
        float flowUse = (float) flowDiff / 1024;
        String flowStr = String.format("%.2f k/s ", flowUse);
        mRealPlayFlowTv.setText(flowStr);
        lastFlow = flow;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Stored before adjustLayout, which reads it.
        orientation = newConfig.orientation;
        Logger.d("配置变化");
        adjustLayout();
        super.onConfigurationChanged(newConfig);
    }

    private void adjustLayout() {
        // Landscape hides the header and control bar; any other orientation shows them.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Logger.d("横屏");
            mRlHeader.setVisibility(View.GONE);
            mRealplayControlRl.setVisibility(View.GONE);
        } else {
            Logger.d("竖屏");
            mRlHeader.setVisibility(View.VISIBLE);
            mRealplayControlRl.setVisibility(View.VISIBLE);
        }
        int screenWidth = localInfo.getScreenWidth();
        int screenHeight = localInfo.getScreenHeight();
        // 以下对横屏和竖屏的layout分别进行设置
        int videoHeight = (int) (localInfo.getScreenWidth() * 0.5625f);
        // Portrait leaves out the navigation bar height stored in onCreate, e.g. 1920 - 69 = 1851.
        int realPlayHeight = (orientation == Configuration.ORIENTATION_PORTRAIT ? screenHeight - localInfo.getNavigationBarHeight() : screenHeight);

        // The SDK helper gets the ratio, orientation, video size and available area; only the
        // width and height it returns are used below.
        RelativeLayout.LayoutParams layoutParams = Utils.getPlayViewLp(0.5625, orientation, screenWidth, videoHeight, screenWidth, realPlayHeight);
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, layoutParams.height);
        // 播放区域布局
        RelativeLayout.LayoutParams realPlayViewLp = new RelativeLayout.LayoutParams(
                layoutParams.width, layoutParams.height);
        surfaceView.setLayoutParams(realPlayViewLp);
    }

    @Override
    public void onBackPressed() {
        // When not in portrait, back only asks for portrait and stays; a back press in portrait
        // stops playback and leaves.
        if (getResources().getConfiguration().orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        }
        stopOnExit();
        super.onBackPressed();
    }

    private void stopOnExit() {
        stopPlayer();
    }

    /**
     * 停止实时预览
     */
    private void stopPlayer() {
        // The same steps as stopRealPlay, without its log line.
        playState = 2;
        stopFlowTimer();
        if (player != null) {
            player.stopRealPlay();
        }
        lastFlow = 0;
    }

    private void startFlowTimer() {
        // Cancels any earlier timer first, so the second 102 after the HD restart leaves only one
        // timer running.
        stopFlowTimer();
        flowTimer = new Timer();
        flowTimerTask = new TimerTask() {

            @Override
            public void run() {
                // 发送消息
                if (handler != null) {
                    // Runs on the Timer thread, so it only posts 200 and updateFlow touches the
                    // view on the main thread; the null check covers ticks after onDestroy cleared
                    // handler.
                    handler.sendEmptyMessage(200);
                }
            }
        };
        // First tick at once, then one every 1000 ms.
        flowTimer.schedule(flowTimerTask, 0, 1000);
    }

    private void stopFlowTimer() {
        if (handler != null) {
            // Drops ticks already queued, so no readout follows a stop.
            handler.removeMessages(200);
        }
        if (flowTimer != null) {
            // A cancelled Timer cannot be scheduled again, so the fields are cleared and
            // startFlowTimer makes new ones.
            flowTimer.cancel();
            flowTimer = null;
        }
        if (flowTimerTask != null) {
            flowTimerTask.cancel();
            flowTimerTask = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // surface创建成功
        if (player != null) {
            // A player created earlier draws onto the new surface.
            player.setSurfaceHold(holder);
        }
        this.surfaceHolder = holder;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // surface大小发生变化
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // surface销毁
        if (player != null) {
            // The player is detached before the surface goes away.
            player.setSurfaceHold(null);
        }
        surfaceHolder = null;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Playback and the traffic timer stop here and start again in onResume. The player is
        // released in onDestroy.
        stopPlayer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            // Releases the player created in initPlayer or startPlay; onStop has already stopped
            // its stream.
            player.release();
        }
        // With handler null, a late timer tick posts nothing.
        handler = null;
    }
}
