/*
 * Runs the live video monitoring screen. It builds a two-by-two grid of MonitorContainer cells and
 * hands the grid to the shared player controller. It then lays the grid out as one 4:3 cell or as
 * several cells, depending on orientation and how many channels are playing. Taps on cells go
 * through MonitorActionAdapter, which changes the current cell, and panel buttons go through
 * PannelListener, which sends PTZ, frame-rate, listen, snapshot and recording commands for that
 * current channel. CM_SDKDevCenter posts connection and session events to the handler, which
 * finishes the activity, reconnects or returns to login.
 */
package com.lanlanex.app.ui;

import static com.mivino.monitor.center.devmgr.CM_Dvs_Data.PTZ_CTL_TYPE.*;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.mivino.monitor.center.audiomgr.AudioListener;
import com.mivino.monitor.center.outlet.CM_DVS_Center_Error;
import com.mivino.monitor.util.CM_Channel;
import com.lanlanex.app.center.MyPlayerController;
import com.lanlanex.app.center.videomgr.CM_PlayerController;
import com.lanlanex.app.center.videomgr.MonitorContainer;
import com.lanlanex.app.center.videomgr.MonitorView;
import com.lanlanex.app.center.videomgr.PlayerData;
import com.lanlanex.app.sdkdevcenter.CM_SDKDevCenter;
import com.lanlanex.app.util.CM_AppUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/**
 * @Doc 视频监视界面
 * 
 */
@SuppressLint("UseSparseArrays")
public class CM_MonitorActivity extends CM_BaseActivity implements
		View.OnClickListener, AudioListener {

	/**
	 * Sent to itself as the delayed "connection still lost" message; when it arrives, the handler
	 * finishes the activity.
	 */
	protected static final int USER_PERM_CHANGED = 2;

	/** 切换到登陆界面 */
	protected static final int TO_LOGIN_VIEW = 3;
	/** 抓拍图片和录像文件的目录（外部存储下） */
	private static final String MEDIA_DIR = "monitor";

	/** 是否在监视多通道界面 */
	private boolean isMutipleMonitor = false;

	public String tag = "CM_MonitorActivity";

	private CM_PlayerController playerController;

	private CM_SDKDevCenter appSDKDevCenter;

	/**
	 * Outer key is the row (1..2) and inner key the column (1..2). Each MonitorView's tag holds
	 * its MonitorContainer, and the layout code casts the tag back to reach it.
	 */
	private HashMap<Integer, HashMap<Integer, MonitorView>> channels;

	private LinearLayout monitorFrame;
	private LinearLayout monitorBackground;

	private ViewGroup pannel_layout;
	private ViewGroup navi_layout;
	 
	private TextView titleTextView;

	private Button back_btn;
	private Button exit_btn;

	private CM_PannelControl pannel;
	private MonitorActionAdapter monitorActionAdapter = new MonitorActionAdapter();
	private CM_OnPannelListener pannelListener = new PannelListener();

	/**
	 * Receives events posted by CM_SDKDevCenter and the delayed messages this activity sends
	 * itself; onDestroy clears all of them.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message message) {
			switch (message.what) {
			// arg1 == 0: connection lost, finish unless it comes back within 5 s
			case 1086: {
				// Each loss queues a new delayed finish without cancelling earlier ones, so two
				// losses queue two messages, but one nonzero arg1 removes every queued
				// USER_PERM_CHANGED.
				boolean b = message.arg1 == 0 ? false : true;
				if (b == false)
					handler.sendEmptyMessageDelayed(USER_PERM_CHANGED, 5000);
				else
					handler.removeMessages(USER_PERM_CHANGED);
			}
				break;
			case USER_PERM_CHANGED:
				finish();
				break;
			// session no longer usable, back to the login view
			case 1802:
			case 1803:
			case 1804:
				goToLoginView();
				break;
			case TO_LOGIN_VIEW:
				Intent showLoginView = new Intent(CM_MonitorActivity.this, CM_LoginActivity.class);
				startActivity(showLoginView);
				break;
			// reconnect result
			case 1801: 
			{
				// arg1 carries the reconnect result code; any value other than success falls
				// through to the login view.
				CM_DVS_Center_Error error = CM_DVS_Center_Error.valueOf(message.arg1);
				if(error == CM_DVS_Center_Error.CM_DCE_OPERATE_SUCCESS)
					reConnectAllMonitorView();
				else
					goToLoginView();
				break;				
			}
			default:
				break;
			}
			super.handleMessage(message);
		}

	};

	/**
	 * The order matters: the controller and the SDK center must exist before initView, because
	 * setPermUIStatus reads permissions through appSDKDevCenter.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setContentView(R.layout.monitor_frame_layout);
											
		this.getWindow().addFlags(
				android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  
				
		playerController = MyPlayerController.getMyPlayerController(this).getPlayerController();
		// Passing the handler makes SDK connection and session events arrive on the handler above.
		appSDKDevCenter = new CM_SDKDevCenter(this, handler); 
		initView();
		// Registered last; removeUserListener in onDestroy and in goToLoginView balances it.
		appSDKDevCenter.addUserListener();
	}

	public void onDestroy() {
		super.onDestroy();
		 
		Log.d(tag, "onDestroy");
		appSDKDevCenter.removeUserListener();
		appSDKDevCenter.releaseSDKDevRes();
		// Drops any pending delayed finish or login switch so it cannot fire after the activity is
		// gone.
		handler.removeCallbacksAndMessages(null);
	}

	protected void onResume() {
		// The frame has zero width and height until layout, so each branch defers showMonitorViews
		// to a one-shot global layout listener, which removes itself on first call.
		playerController.displayAllChannel(channels);
		// Landscape hides the panel and the navigation bar and always shows the single-cell view.
		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			pannel_layout.setVisibility(View.GONE);
			navi_layout.setVisibility(View.GONE);
			
			monitorFrame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {		
				@Override
				public void onGlobalLayout() {
					 
					monitorFrame.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				

					showMonitorViews(false);
				}
			});
		} else {
			pannel_layout.setVisibility(View.VISIBLE);
			navi_layout.setVisibility(View.VISIBLE);
			monitorFrame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {		
				@Override
				public void onGlobalLayout() {
					Log.d("debug", "cm_monitor4 onGlobalLayout");
					 
					monitorFrame.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					Log.i(tag, "in layout monitor count = " + playerController.monitoringNum() + " current Status = " + playerController.currentStatus());
					// Single view when at most one channel is monitoring and the current cell is
					// not idle. For example, one channel playing in the current cell gives the
					// single view, while an idle current cell gives the multi view.
					if (playerController.monitoringNum() <= 1
								&& playerController.currentStatus() != PlayerData.MonitorStatus.IDLE) {					 
						showMonitorViews(false);
					} else {	
						showMonitorViews(true);
					}

				}
			});
		}
		// Highlights whichever cell the controller already holds as current.
		PlayerData data = playerController.currentPlayerData();
		if (data != null && data.player != null) {
			showSelectedBackground(data.player);
		}
		updateUIStatus();

		super.onResume();
	}

	protected void onPause() {	
		super.onPause();
	}

	/**
	 * monitorFrame must be found before initMonitorContent, which adds the rows to it.
	 */
	private void initView() {
		
		pannel_layout = (ViewGroup)findViewById(R.id.pannel);
		navi_layout = (ViewGroup)findViewById(R.id.navigation_bar);
		back_btn = (Button)findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		monitorFrame = (LinearLayout) findViewById(R.id.monitor_frame);
		monitorFrame.setBackgroundColor(MonitorContainer.getDefaultColor());
		monitorBackground = (LinearLayout)findViewById(R.id.monitor_background);
		titleTextView = (TextView)findViewById(R.id.textTitle);
		
		initMonitorContent();
		initPannelContent();
	}

	private void initPannelContent() {
		pannel = new CM_PannelControl(this);
		pannel.setListener(pannelListener);
		pannel.initPannel(pannel_layout);
		setPermUIStatus();

	}

	/**
	 * Enables the PTZ, record and snapshot controls from the logged-in user's permissions; does
	 * nothing before the panel exists.
	 */
	private void setPermUIStatus() {
		if (pannel != null) {
			boolean ptzPerm = appSDKDevCenter.getSDKDevResCenter().getCenterController().getUserPermission().hasPTZPerm();
			pannel.setPTZPerm(ptzPerm);
			boolean recordPerm = appSDKDevCenter.getSDKDevResCenter().getCenterController().getUserPermission().hasRecordPerm();
			pannel.setRecordBtnPerm(recordPerm);
			boolean catchPerm = appSDKDevCenter.getSDKDevResCenter().getCenterController().getUserPermission().hasCatchPerm();
			pannel.setCatchBtnPerm(catchPerm);
		}
	}

	/**
	 * Every cell starts invisible with 0x0 layout params; showMonitorViews sizes the cell that
	 * should be shown.
	 */
	private void initMonitorContent() {
		channels = new HashMap<Integer, HashMap<Integer, MonitorView>>();
		for (int i = 1; i <= 2; i++) {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

			LinearLayout channelLayout = new LinearLayout(this);
			channelLayout.setLayoutParams(layoutParams);
			channelLayout.setBackgroundColor(MonitorContainer.getDefaultColor());

			HashMap<Integer, MonitorView> hashMap = new HashMap<Integer, MonitorView>();
			for (int j = 1; j <= 2; j++) {
				/** 初始化视频窗口 */
				MonitorContainer mContainer = new MonitorContainer(this);
				mContainer.setVisible(View.INVISIBLE);
				MonitorView monitor = mContainer.getMonitorView();
				// 添加索引
				monitor.setTag(mContainer);
				monitor.setOnClickMonitorListener(monitorActionAdapter);
				hashMap.put(j, monitor);

				channelLayout.addView(mContainer,
						new LinearLayout.LayoutParams(0, 0));
			}
			channels.put(i, hashMap);
			monitorFrame.addView(channelLayout);
		}
	}

	/**
	 * onResume reads this requested orientation to choose the panel visibility and the layout
	 * mode.
	 */
	private void fullScreenChanged() {
		if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/**
	 * Records the mode, then returns without changing anything while the frame has not been laid
	 * out yet.
	 */
	private void showMonitorViews(boolean mult) {
		isMutipleMonitor = mult;
		int w = monitorFrame.getWidth();
		int h = monitorFrame.getHeight();

		if (h == 0 || w == 0)
			return;

		/** 多通道监视界面 */
		if (isMutipleMonitor) {

		} else {	
			/** 单通道监视界面 */
			setMonitorFrameMargin(0);
			MonitorView monitor = playerController.getCurrentMonitorView();
			
			LayoutParams layoutParams = null;
			Pair<Integer, Integer> ratio =  new Pair<Integer, Integer>(4, 3);
			if (ratio == null) {
				ratio = new Pair<Integer, Integer>(4, 3);
				w = h = 0;
				layoutParams = new LinearLayout.LayoutParams(w, h);
			} else {
				// Fits the largest 4:3 box inside the frame and centres it, with integer
				// truncation. Portrait 1080x1920 gives x=810, which is at most 1920, so the box is
				// 1080x810 with a top margin of 555. Landscape 1920x1080 gives x=1440, which
				// exceeds 1080, so y=1440 and the box is 1440x1080 with a left margin of 240.
				int x = ratio.second * w / ratio.first;
				int y = ratio.first * h / ratio.second;
				if (x <= h) {
					y = (h - x) / 2;
					h = x;
					x = 0;
				} else {
					x = (w - y) / 2;
					w = y;
					y = 0;
				}
				layoutParams = new LinearLayout.LayoutParams(w, h);
				layoutParams.setMargins(x, y, 0, 0);
			}
 
			// 隐藏其他view
			LayoutParams zeroLayoutParams = new LinearLayout.LayoutParams(0, 0);
			
			 
			// Collapses every cell except the current one to 0x0 and GONE, so only the current
			// cell takes space.
			Iterator<Entry<Integer, HashMap<Integer, MonitorView>>> iterChannel = channels.entrySet().iterator();
			while(iterChannel.hasNext()){
				Map.Entry<Integer, HashMap<Integer, MonitorView>> entryChannel = iterChannel.next();
				HashMap<Integer, MonitorView> hashMap = entryChannel.getValue();
				Iterator<Entry<Integer, MonitorView>> iterationCell = hashMap.entrySet().iterator();
				while(iterationCell.hasNext()){
					Map.Entry<Integer, MonitorView> entry = iterationCell.next();
					if (monitor != entry.getValue()) {
						MonitorView m = entry.getValue();
						MonitorContainer c = (MonitorContainer) m.getTag();
						c.setLayoutParams(zeroLayoutParams);
						c.setVisible(View.GONE);
					}
					
				}
			}
			
			// With no current cell, the loop above has already hidden every cell and nothing is
			// shown.
			if (monitor != null) {
				MonitorContainer mContainer = (MonitorContainer) monitor.getTag();
				mContainer.setLayoutParams(layoutParams);
				// 表明是当前需要显示的monitor
				mContainer.setVisible(View.VISIBLE);
				mContainer.setMonitorViewMargin(0);
				mContainer.getMonitorView().setResetFlag(true);
				mContainer.resetMonitorViewLayoutParams(layoutParams.width,
						layoutParams.height);
			}

			// Clears the first row's margins so the current cell's margins alone position it.
			if (monitorFrame.getChildCount() > 0) {
				View view = monitorFrame.getChildAt(0);
				LayoutParams position = (LayoutParams) view.getLayoutParams();
				position.setMargins(0, 0, 0, 0);
			}

		}
	}

	/**
	 * Sets horizontal margins on the background and margins on all four sides of the frame. The
	 * casts require their parents to be a RelativeLayout and a LinearLayout.
	 */
	private void setMonitorFrameMargin(int margin) {
		if (monitorBackground != null) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) monitorBackground
					.getLayoutParams();
			params.setMargins(margin, 0, margin, 0);
			if (monitorFrame != null) {
				LayoutParams frameParams = (LayoutParams) monitorFrame
						.getLayoutParams();
				frameParams.setMargins(margin, margin, margin, margin);
			}
		}
	}

	public void onClick(View v) {
		if(v == back_btn){
			onBackBtn(v);
		}
	}		
	
	/**
	 * Shared by the back button and the hardware back key, which passes null; v is not read.
	 */
	private void onBackBtn(View v) {
		playerController.closeAllMonitor();
		finish();
	}
	
	private void onClickExit(View v) {
		playerController.closeCurrentMonitor();
		updateUIStatus();
	}

	private void reConnectAllMonitorView(){
		playerController.reConnectAllChannel();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:  
			onBackBtn(null);
			return true;			 
		}		 
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * One instance is attached to every cell in initMonitorContent.
	 */
	class MonitorActionAdapter implements MonitorView.MonitorActionListener {

		/**
		 * The highlight must run before setCurrentMonitorView, because showSelectedBackground
		 * reads the previous current cell to reset its colour. Tapping an idle cell pauses every
		 * channel and finishes the activity.
		 */
		public void onClickMonitorView(View v) {
			showSelectedBackground(v);
			playerController.setCurrentMonitorView((MonitorView) v);
			if (playerController.currentStatus() == PlayerData.MonitorStatus.IDLE) {				
				pauseAllMonitor();
			}
			updateUIStatus();

		}

		public void onLongClickMonitorView(View v) {
			showSelectedBackground(v);
		}

		/**
		 * Returns early when there is no current channel or when the given channel has the same
		 * global id as the current one.
		 */
		public void setMonitorType(CM_Channel channel) {

			CM_Channel currentChannel = playerController.currentChannel();
			if (currentChannel == null) {
				return;
			}

			// 设置监视类型
			if (channel == null || channel.getGlobalId() == currentChannel.getGlobalId()) {
				return;
			}

		}

		public void onClickCloseBtn() {
			updateUIStatus();
		}

		public void onDividerItemSecected(View v) {
		}

		/**
		 * A double tap toggles between portrait and landscape.
		 */
		public void onDoubleClickMonitorView(View v) {
			fullScreenChanged();
		}

	}
	
	/**
	 * Resets the previous current cell to the default colour and paints the given one with the
	 * click colour; a view whose tag is null is left unchanged.
	 */
	private void showSelectedBackground(View v) {
		MonitorContainer container = (MonitorContainer) v.getTag();
		MonitorView monitor = playerController.getCurrentMonitorView();
		if (container != null) {
			if (monitor == null) {
				container.setBackgroundColor(MonitorContainer.getClickColor());
			} else {
				((View) monitor.getTag()).setBackgroundColor(MonitorContainer.getDefaultColor());
				container.setBackgroundColor(MonitorContainer.getClickColor());
			}
		}
	}

	/**
	 * The exception is only logged so the stack trace shows who triggered the switch. Removing the
	 * user listener stops further SDK events, and the login screen opens 1000 ms later through
	 * TO_LOGIN_VIEW.
	 */
	public void goToLoginView() {
		Log.e(tag, "goToLoginView", new RuntimeException());
		appSDKDevCenter.removeUserListener();
		
		if (playerController.isMonitorInBackground())
			playerController.closeAllMonitor();
		handler.sendEmptyMessageDelayed(TO_LOGIN_VIEW, 1000);		
	}

	/**
	 * Pauses rather than closes the channels, then leaves this screen.
	 */
	public void pauseAllMonitor() {
		playerController.pauseAllChannel();
		finish();
	}

	/**
	 * Every command acts on whatever channel the controller holds as current.
	 */
	class PannelListener implements CM_OnPannelListener {
		public void onSelectMonitorType(int type) {
			playerController.SetCurrentChannelModel(type);
		}

		public void onClickPlusBtn() {
			// Steps the frame rate by one from the panel's value, sends it to the controller and
			// writes it back to the panel; no bound is applied here.
			int f =  pannel.getFrameRate();
			playerController.SetCurrentChannelFrameRate(f+1);
			Log.e(tag, "currentFrame=" + (f+1));
			pannel.setFrameRate(f+1);
		}

		public void onClickMinusBtn() {
			int f = pannel.getFrameRate();
			playerController.SetCurrentChannelFrameRate(f-1);
			Log.e(tag, "currentFrame=" + (f-1));
			pannel.setFrameRate(f-1);
		}

		/**
		 * Each _Down handler starts a PTZ motion and the matching _Up handler sends its _STOP
		 * code, so a press without a release leaves the motion running.
		 */
		public void onTouchUpBtn_Down() {
			playerController.controlCurrentPTZ(PTZ_CTL_UP);
		}

		public void onTouchDownBtn_Down() {
			playerController.controlCurrentPTZ(PTZ_CTL_DOWN);

		}

		public void onTouchLeftBtn_Down() {
			playerController.controlCurrentPTZ(PTZ_CTL_LEFT);
		}

		public void onTouchRightBtn_Down() {
			playerController.controlCurrentPTZ(PTZ_CTL_RIGHT);
		}

		public void onTouchUpBtn_Up() {
			playerController.controlCurrentPTZ(PTZ_CTL_UP_STOP);
		}

		public void onTouchDownBtn_Up() {
			playerController.controlCurrentPTZ(PTZ_CTL_DOWN_STOP);
		}

		public void onTouchLeftBtn_Up() {
			playerController.controlCurrentPTZ(PTZ_CTL_LEFT_STOP);
		}

		public void onTouchRightBtn_Up() {
			playerController.controlCurrentPTZ(PTZ_CTL_RIGHT_STOP);
		}

		/**
		 * Only swaps the button's background drawable.
		 */
		public void onClick1to4Btn(View v) {
			ImageButton imageButton = (ImageButton) v;
			imageButton.setBackgroundResource(R.drawable.divider_screen_btn);
		}

		/**
		 * Toggles listening; the activity is passed as the AudioListener.
		 */
		public void onClickListenBtn(View v) {
			if (playerController.isListenning()) {
				playerController.stopListen();
			} else {
				playerController.Listen(CM_MonitorActivity.this);
			}
		}

		public void onClickCatchBtn(View v) {
			playerController.catchPicture(MEDIA_DIR);
		}

		public void onClickRecordingBtn(View v) {
			if (playerController.isRecording()) {
				playerController.stopRecorder();
			} else {
				// 外部存储不可用时与抓拍一样存入应用自己的目录
				String dir = CM_AppUtil.createDir(MEDIA_DIR);
				playerController.startRecorder(dir != null ? dir : getFilesDir() + "/");
			}
		}

		/**
		 * Focus and zoom follow the same press-start and release-stop pairing as the direction
		 * buttons.
		 */
		public void onMinusFocus_Down() {
			playerController.controlCurrentPTZ(PTZ_CTL_FOCUSSUB);
		}

		public void onPlusFocus_Down() {
			playerController.controlCurrentPTZ(PTZ_CTL_FOCUSADD);
		}

		public void onMinusMutiple_Down() {
			playerController.controlCurrentPTZ(PTZ_CTL_ZOOMSUB);	
		}

		public void onPlusMutiple_Down() {
			playerController.controlCurrentPTZ(PTZ_CTL_ZOOMADD);	
		}

		public void onMinusFocus_Up() {
			playerController.controlCurrentPTZ(PTZ_CTL_FOCUSSUB_STOP);
		}

		public void onPlusFocus_Up() {
			playerController.controlCurrentPTZ(PTZ_CTL_FOCUSADD_STOP);
		}

		public void onMinusMutiple_Up() {
			playerController.controlCurrentPTZ(PTZ_CTL_ZOOMSUB_STOP);
		}

		public void onPlusMutiple_Up() {
			playerController.controlCurrentPTZ(PTZ_CTL_ZOOMADD_STOP);
		}
	}

	/**
	 * Sets the title to the current channel's text; when there is no current channel, the old
	 * title stays.
	 */
	private void updateUIStatus() {
		PlayerData data = playerController.currentPlayerData();
		if (data != null && data.channel != null )
			titleTextView.setText(data.channel.toString());
		  
		Log.i(tag, "current listen status = " + playerController.isListenning() + "video status = " + playerController.isRecording());
		playerController.isRecording();
		playerController.isListenning();
	}
}
