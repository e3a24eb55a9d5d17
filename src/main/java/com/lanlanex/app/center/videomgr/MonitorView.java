/*
 * A SurfaceView that shows one channel's live video, paints black or idle backgrounds by player
 * status, and turns fling gestures into PTZ commands. The player controller finds this view's
 * PlayerData through MyPlayerController, and frame, error and status callbacks arrive through the
 * onNotify and onChannel methods. Progress, tip text, recording status and layout resets are
 * posted to the inner handler, so ShowProgressListener and MonitorActionListener calls from it run
 * on the handler's thread. The latest frame bitmap and its size are shared between
 * onNotifyVideoData and saveCurrentView, with the bitmap guarded by currentBitmatLocker.
 */
package com.lanlanex.app.center.videomgr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnDoubleTapListener;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;

import com.draroren.xqjyp.R;
import com.mivino.monitor.center.devmgr.CM_Dvs_Data;
import com.mivino.monitor.center.outlet.CM_Constants;
import com.mivino.monitor.center.outlet.CM_DVS_Center_Error;
import com.mivino.monitor.center.videomgr.VidoeError;
import com.mivino.monitor.center.videomgr.VideoFrame;
import com.mivino.monitor.util.CM_Channel;
import com.lanlanex.app.center.MyPlayerController;
import com.lanlanex.app.center.videomgr.PlayerData.MonitorStatus;
import com.lanlanex.app.util.CM_AppUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Date;
import java.util.List;

public class MonitorView extends SurfaceView implements OnDoubleTapListener, OnGestureListener, Callback, OnClickListener
{
	
	/**
	 * Message codes 0 to 4 for the handler below; the private codes further down start at 6, so
	 * every code in the one switch stays distinct.
	 */
	protected static final int SHOW_PROGRESS_BAR = 0;
	protected static final int SHOW_MONITOR_TEXT = SHOW_PROGRESS_BAR + 1;
	protected static final int SHOW_CHANNEL_ERROR_MSG = SHOW_MONITOR_TEXT + 1;
	protected static final int CHANNEL_DISCONNECT_MSG = SHOW_CHANNEL_ERROR_MSG + 1;
	protected static final int MONITOR_MODE_CHANGED = CHANNEL_DISCONNECT_MSG+1;
	
	private static final int CENTER_TO_UI_DELAY = 6;
	private static final long CENTER_TO_UI_DELAY_TIME = 3000;
	private static final int SHOW_BACKGROUND_DELAY = CENTER_TO_UI_DELAY + 1;
	private static final int SHOW_RECORDING_STATUS = SHOW_BACKGROUND_DELAY + 1;
	private static final int RESET_MONITORVIEW_LAYOUT = SHOW_RECORDING_STATUS + 1;
	
	private static final int DECODER = RESET_MONITORVIEW_LAYOUT + 1;
	
	
	private Context context;
	private SurfaceHolder mHolder;
	private ShowProgressListener showProgressListener;
	
	/**
	 * Holds the most recent decoded frame; it is replaced on every frame and read when saving, in
	 * both cases inside currentBitmatLocker.
	 */
	private Bitmap videoBit = null;
	/**
	 * A zero-length array used only as the monitor object for synchronized blocks around videoBit.
	 */
	private byte currentBitmatLocker[] = new byte[0];
	public String tag = "MonitorView";
	private MonitorActionListener clickListener;
	private GestureDetector detector;
	/**
	 * Gates forwarding of MONITOR_MODE_CHANGED; it starts true, and CENTER_TO_UI_DELAY sets it
	 * back to true.
	 */
	private boolean isSetUIConnectMode = true;
	
	
	/**
	 * Size of the last frame; a 0 here means no frame yet, which onNotifyVideoData counts as a
	 * size change.
	 */
	private int video_width = 0;//videoFrame.width
	private boolean resetFlag = false;
	private int video_height = 0;//videoFrame.height

	/**
	 * Delegates to the two-argument constructor so init still runs.
	 */
	public MonitorView(Context wcontext)
	{
		this(wcontext, null);
	}
	
	 
	
	public boolean isResetFlag() {
		return resetFlag;
	}



	public void setResetFlag(boolean resetFlag) {
		this.resetFlag = resetFlag;
	}



	public void setVideo_width(int video_width) {
		this.video_width = video_width;
	}



	public int getVideo_width() {
		return video_width;
	}



	public void setVideo_height(int video_height) {
		this.video_height = video_height;
	}



	public int getVideo_height() {
		return video_height;
	} 



	public MonitorView(Context wcontext, AttributeSet attr, int defStyle)
	{
		super(wcontext, attr, defStyle);
		init(wcontext);
	}

	public MonitorView(Context wcontext, AttributeSet attr)
	{
		super(wcontext, attr);
		init(wcontext);
	}

	/**
	 * For any status other than MONITORING, repaints the background; with no PlayerData mapped to
	 * this view it falls back to the idle look. While monitoring, it only locks, scales and posts
	 * an empty canvas, and it swallows any exception from this.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		PlayerData player_data = MyPlayerController.getMyPlayerController(context).getPlayerController().getPlayerDataByMonitorView(this);
		if(player_data != null)
		{
			if(player_data.status != MonitorStatus.MONITORING)
			{
				showBackground(player_data.status);
			}
			else
			{
				if(width > 0 && height > 0)
				{
					try
					{
						Canvas canvas = mHolder.lockCanvas();
						if(canvas != null)
						{
							canvas.scale(width, height);
							mHolder.unlockCanvasAndPost(canvas);
						}
					}
					catch(Exception ex)
					{
						
					}
				}
			}
		}
		else
		{
			showIdleBackGround();
		}
	}

	/**
	 * Paints the fresh surface to match the current player status, or the idle state when no
	 * PlayerData is mapped to this view.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		PlayerData player_data = MyPlayerController.getMyPlayerController(context).getPlayerController().getPlayerDataByMonitorView(this);
		if(player_data != null)
		{
			showBackground(player_data.status);
		}
		else
		{
			showIdleBackGround();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
	}

	/**
	 * Looks the data up in the controller on every call; the result is null when the view is not
	 * mapped to a player.
	 */
	public PlayerData getPlayerData()
	{
		return MyPlayerController.getMyPlayerController(context).getPlayerController().getPlayerDataByMonitorView(this);
	}

	/**
	 * GestureDetector(this) makes this view both the gesture and the double-tap listener, because
	 * it implements OnDoubleTapListener.
	 */
	private void init(Context wcontext)
	{
		context = wcontext;
		mHolder = getHolder();
		mHolder.addCallback(this);
		setOnClickListener(this);
		detector = new GestureDetector(this);
		
	}

	/**
	 * A null status counts as IDLE. IDLE draws nothing and leaves the surface as it is, while
	 * every other status fills it black; lockCanvas gives null when no surface exists, and then
	 * nothing is drawn.
	 */
	void showBackground(MonitorStatus status)
	{
		
		if(status == null)
		{
			status = MonitorStatus.IDLE;
		}
		
		switch(status)
		{
		
		case IDLE:
			break;
			
		default:
		{
				Canvas canvas = mHolder.lockCanvas();
				if(canvas != null)
				{
					canvas.drawColor(Color.BLACK);
					mHolder.unlockCanvasAndPost(canvas);
				}
		}
			break;
		
		}
		
	}

	/**
	 * Forwards only clicks on this view itself, and only once a listener is set.
	 */
	@Override
	public void onClick(View paramView)
	{
		if(paramView == this && clickListener != null)
		{
			Log.d(tag, "onClickMonitorView");
			clickListener.onClickMonitorView(paramView);
		}
	}

	public static interface MonitorActionListener
	{
		public void onClickMonitorView(View paramView);
		public void onDoubleClickMonitorView(View paramView);
		public void setMonitorType(CM_Channel channel);
		public void onLongClickMonitorView(View paramView);
		public void onClickCloseBtn();
		public void onDividerItemSecected(View paramView);
	}

	public void setOnClickMonitorListener(MonitorActionListener listener)
	{
		this.clickListener = listener;
	}

	/**
	 * Assumes all frames have the same size as the first. For example, 10 frames of 460800 bytes
	 * give 4608000; an empty list gives 0.
	 */
	private int getMemSize(List<VideoFrame> frames)
	{
		if(frames.size() == 0)
		{
			return 0;
		}
		return frames.size() * frames.get(0).data.length;
	}

	public ShowProgressListener getShowProgressListener()
	{
		return showProgressListener;
	}

	public void setShowProgressListener(ShowProgressListener showProgressListener)
	{

		this.showProgressListener = showProgressListener;
	}

	public Handler getMyHandler()
	{
		return handler;
	}
	
	/**
	 * Passes the last frame size to the listener; it runs from RESET_MONITORVIEW_LAYOUT on the
	 * handler thread.
	 */
	protected void resetMonitorViewLayoutParams()
	{
		if(showProgressListener!=null)
		{
			showProgressListener.resetMonitorLayoutParams(video_width,video_height);
		}
	}

	/**
	 * Created with no Looper argument, so it is bound to the thread that builds the view; the show
	 * methods post here, so listener calls run on that thread.
	 */
	public Handler handler = new Handler()
	{
	
		@Override
		public void handleMessage(Message msg)
		{
	
			switch(msg.what)
			{
				case SHOW_PROGRESS_BAR: //根据连接状态显示登录进度条
				    if (showProgressListener != null) 
				    {
						// obj is the Boolean autoboxed by showProgressBar.
						Boolean isShow = (Boolean) msg.obj;
						showProgressListener.showProgress(isShow);
					 }
					
					break;
					
				case SHOW_RECORDING_STATUS://显示录像状态信息
					 if (showProgressListener != null) 
					 {
						
						 Boolean isShow = (Boolean) msg.obj;
						
						 showProgressListener.showRecordingStatusInfo(isShow);
					 }
					break;					 
				
				case SHOW_MONITOR_TEXT: //设置当前登录进度条中的提示信息
					if (showProgressListener != null) 
					{
						// arg1 0 means show and 1 means hide, matching how showTipText encodes it.
						int vis = msg.arg1;
						String text = (String) msg.obj;
						showProgressListener.showTipText(vis == 0 ? true : false, text);
					}
					break;
					
				case SHOW_CHANNEL_ERROR_MSG:
					context.getString(R.string.channel_reconnect);
					break;
				
				// Posted 10 ms after a disconnect response; IDLE leaves the surface untouched.
				case CHANNEL_DISCONNECT_MSG:
					showBackground(MonitorStatus.IDLE);
					break;
				case SHOW_BACKGROUND_DELAY:
					showBackground(MonitorStatus.IDLE);
					break;
					
				// Sent by onNotifyVideoData after it updates the channel's model type, so the
				// listener can adapt to the new type.
				case MONITOR_MODE_CHANGED:  
		            if(isSetUIConnectMode){
					CM_PlayerController mController = MyPlayerController.getMyPlayerController(context)
							.getPlayerController();
					PlayerData data = mController
							.getPlayerDataByMonitorView(MonitorView.this);
					if (data != null) {
						CM_Channel mChannel = data.channel;
						Log.d("ChannelDisconnect", "CHANNEL_DISCONNECT_MSG"+mChannel.getDisplayName());
						if (mChannel != null) {
							Log.d("ChannelDisconnect", "CHANNEL_DISCONNECT_MSG="
									+ mChannel.getDisplayName());
							clickListener.setMonitorType(mChannel);
						}
	
					}
					}
					break;
					
				// Turns forwarding of mode changes back on.
				case CENTER_TO_UI_DELAY:  
					isSetUIConnectMode=true;
					break;	
					
				case RESET_MONITORVIEW_LAYOUT:  
					resetMonitorViewLayoutParams();
					break;	
					
			}
		
			super.handleMessage(msg);
		}
	
	};
	
	public void showRecordingStatusInfo(boolean isShow)
	{
		Message msg = handler.obtainMessage(SHOW_RECORDING_STATUS, isShow);
		handler.sendMessage(msg);
	}

	public void showProgressBar(boolean isShow)
	{
		Message msg = handler.obtainMessage(SHOW_PROGRESS_BAR, isShow);
		handler.sendMessage(msg);
	}

	public void showTipText(boolean isShow, String text)
	{
		// The flag travels in arg1 as 0 for show and 1 for hide, and the handler decodes it back.
		Message msg = handler.obtainMessage(SHOW_MONITOR_TEXT, text);
		msg.arg1 = isShow ? 0 : 1;
		handler.sendMessage(msg);
	}

	/**
	 * The detector's result is ignored, and the event still goes to SurfaceView, so plain clicks
	 * reach onClick.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Be sure to call the superclass implementation
		if(detector != null)
		{
			detector.onTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e)
	{
		
		return false;
	}

	/**
	 * Compares start and end points and ignores velocity; horizontal checks come first, so a
	 * diagonal beyond 80 px on both axes pans. For example, a start x of 300 and an end x of 150
	 * differ by 150, which is more than 80, so it moves left. Each direction sends a move and then
	 * a stop at once.
	 */
	@Override
	public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3)
	{
		CM_PlayerController controller = MyPlayerController.getMyPlayerController(context).getPlayerController();
		if(arg0.getX() - arg1.getX() > 80.0F)
		{
			controller.controlCurrentPTZ(CM_Dvs_Data.PTZ_CTL_TYPE.PTZ_CTL_LEFT);
			controller.controlCurrentPTZ(CM_Dvs_Data.PTZ_CTL_TYPE.PTZ_CTL_LEFT_STOP);
			return true;
		}
		if(arg0.getX() - arg1.getX() < -80.0F)
		{
			controller.controlCurrentPTZ(CM_Dvs_Data.PTZ_CTL_TYPE.PTZ_CTL_RIGHT);
			controller.controlCurrentPTZ(CM_Dvs_Data.PTZ_CTL_TYPE.PTZ_CTL_RIGHT_STOP);
			return true;
		}
		if(arg0.getY() - arg1.getY() > 80.0F)
		{
			controller.controlCurrentPTZ(CM_Dvs_Data.PTZ_CTL_TYPE.PTZ_CTL_UP);
			controller.controlCurrentPTZ(CM_Dvs_Data.PTZ_CTL_TYPE.PTZ_CTL_UP_STOP);
			return true;
		}
		if(arg0.getY() - arg1.getY() < -80.0F)
		{
			controller.controlCurrentPTZ(CM_Dvs_Data.PTZ_CTL_TYPE.PTZ_CTL_DOWN);
			controller.controlCurrentPTZ(CM_Dvs_Data.PTZ_CTL_TYPE.PTZ_CTL_DOWN_STOP);
			return true;
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e)
	{
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e)
	{
		
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e1)
	{
	
		return false;
	}

	/**
	 * Forwards double taps to the listener; returning false leaves the event unconsumed.
	 */
	@Override
	public boolean onDoubleTap(MotionEvent event)
	{
		
		if(clickListener != null)
		{
			Log.d(tag, "onDoubleTap");
			clickListener.onDoubleClickMonitorView(this);
		}
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e)
	{
		
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e)
	{
		
		return false;
	}

	/**
	 * Hides the progress bar and shows a text for the error. Any error value not listed keeps msg
	 * as first set, and that value is still shown.
	 */
	public void onChannelError(VidoeError error)
	{
		showProgressBar(false);
		String msg = "";
		switch(error)
		{
		case CONNECT_ERROR:
			msg = context.getResources().getString(R.string.channel_connect_error_text);
			break;
		case RECONNECT_ERROR:
			msg = context.getResources().getString(R.string.channel_reconnect_error_text);
			break;
		case HEARTBIT_UNRECV:
			msg = context.getResources().getString(R.string.channel_heartbit_error_text);
			break;
		}
		showTipText(true, msg);
	}

	/**
	 * Writes the current frame as a PNG named by a yyyyMMddkkmmss timestamp, where kk is hour 1 to
	 * 24, into the directory from CM_AppUtil.createDir. If that gives null, the file goes to the
	 * app's private files instead. PNG is lossless, so the quality 70 has no effect. It returns
	 * false if there is no frame or on an exception.
	 */
	public boolean saveCurrentView(String Path)
	{
		if(videoBit == null)
		{
			return false;
		}
		boolean flag = false;
		FileOutputStream fos = null;
		String m_Time = DateFormat.format("yyyyMMddkkmmss", new Date()).toString() + ".png";
		String result = CM_AppUtil.createDir(Path);
		Log.i(tag, "saveCurrentView  path = " + result + " file name is " + m_Time);
		try
		{
			if(result != null)
			{
				File f = new File(result + m_Time);
				fos = new FileOutputStream(f.getPath());
			}
			else
			{
				fos = context.openFileOutput(m_Time, Context.MODE_PRIVATE);

			}
			// Compressing under the lock keeps onNotifyVideoData from recycling the bitmap during
			// the write.
			synchronized(currentBitmatLocker)
			{
				flag = videoBit.compress(Bitmap.CompressFormat.PNG, 70, fos);
				fos.flush();
				fos.close();

			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(fos != null)
			{
				try
				{
					fos.close();
				}
				catch(IOException e)
				{
				}
			}
		}
		if(flag && result != null)
		{
			result += m_Time;
		}

		return flag;
	}

	/**
	 * Defers the idle repaint to the handler thread with a 10 ms delay.
	 */
	public void onChannelDisconnetResponse(int errorCode, CM_Constants.UI_MODULE_ID moduleId)
	{
		handler.sendEmptyMessageDelayed(CHANNEL_DISCONNECT_MSG, 10);

	}
	
	/**
	 * Saves a bitmap as JPEG quality 100, named by the current milliseconds, into a fixed folder
	 * under external storage. mkdir creates only that last folder. It returns the File even when
	 * the write failed.
	 */
	public static File saveImage(Bitmap bmp){   
	    
        File appDir = new File(Environment.getExternalStorageDirectory(),"Boohee");   

        if (!appDir.exists()) {   

            appDir.mkdir();   

        }   

        String fileName = System.currentTimeMillis() + ".jpg";   

            File file = new File(appDir, fileName);   
        FileOutputStream fos = null;

        try {   

            fos = new FileOutputStream(file);   

            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);   

            fos.flush(); 

            fos.close();   

        } catch (IOException e) {   

            e.printStackTrace();   

        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }

        return file;

    }

	/**
	 * The first frame while CONNECTING switches the status to MONITORING and hides the progress
	 * bar and tip. Each frame is then checked for a size change, copied into videoBit and drawn
	 * scaled to the view, and exceptions are caught and printed.
	 */
	public void onNotifyVideoData(PlayerData data, VideoFrame videoFrame)
	{
		if(data.status == MonitorStatus.CONNECTING)
		{
			data.status = MonitorStatus.MONITORING;
			showProgressBar(false);
			showTipText(false, null);
		}
		try
		{

			byte[] mBytevideoFrame = videoFrame.data;
			boolean sizeChanged = false;
			// A stored size of 0x0 always counts as changed. For example, 0x0 then 640x480 posts a
			// layout reset, and a later 640x480 frame posts nothing.
			if(video_height != 0 || video_width != 0)
			{
				if(video_width != videoFrame.width || video_height != videoFrame.height)
				{
					sizeChanged = true;
				}
			}
			else
			{
				sizeChanged = true;
			}
			video_width = videoFrame.width;
			video_height = videoFrame.height;
			if(sizeChanged)
			{
				handler.sendEmptyMessage(RESET_MONITORVIEW_LAYOUT);
			}
			// Only frames that carry a model type can change it, and a change goes to the UI
			// thread as MONITOR_MODE_CHANGED.
			if(videoFrame.hasModelType && data.channel.getModelType() != videoFrame.type)
			{
				data.channel.setModelType(videoFrame.type);
				Message msg = handler.obtainMessage(MONITOR_MODE_CHANGED);
				handler.sendMessage(msg);
			}
			ByteBuffer mByteBuffer = java.nio.ByteBuffer.wrap(mBytevideoFrame);
			synchronized(currentBitmatLocker)
			{
				if(videoBit != null)
				{
					videoBit.recycle();
					videoBit = null;
				}
				// RGB_565 uses 2 bytes per pixel, so data must hold at least width*height*2 bytes,
				// 614400 for 640x480; otherwise copyPixelsFromBuffer throws and the catch below
				// swallows it.
				videoBit = Bitmap.createBitmap(video_width, video_height, Bitmap.Config.RGB_565);
				videoBit.copyPixelsFromBuffer(mByteBuffer);
			}
			Canvas canvas = mHolder.lockCanvas();
			if(canvas != null)
			{
				int width = this.getWidth();
				int height = this.getHeight();
				Bitmap tempBitmap = null;
				long begin = System.currentTimeMillis();
				
				// A view not yet laid out, with size 0, gets only cleared and no image.
				if(width > 0 && height > 0)
				{
					tempBitmap = CM_AppUtil.ShrinkBitmap(videoBit, width, height);
				}
				// CLEAR mode wipes earlier content so a smaller scaled image leaves no traces of
				// the last frame.
				canvas.drawColor(Color.TRANSPARENT, android.graphics.PorterDuff.Mode.CLEAR);
				if(tempBitmap != null)
				{
					canvas.drawBitmap(tempBitmap, 0, 0, null);
				}
				mHolder.unlockCanvasAndPost(canvas);
				if(tempBitmap != null)
				{
					tempBitmap.recycle();
				}
			}

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Any status but DEV_NORMAL hides the progress bar and shows the device error text.
	 */
	public void onNotifyDeviceStatus(CM_Constants.DEV_STATUS status)
	{
		if(status != CM_Constants.DEV_STATUS.DEV_NORMAL)
		{
			showProgressBar(false);
			showTipText(true, context.getResources().getString(R.string.device_error));
		}
	}

	/**
	 * Success keeps the progress bar up with a waiting text. Any other code is mapped to a message
	 * through the error_code_list string array.
	 */
	public void onChannelConnectResponse(int errorCode)
	{
		if(CM_DVS_Center_Error.valueOf(errorCode) == CM_DVS_Center_Error.CM_DCE_OPERATE_SUCCESS)
		{
			showProgressBar(true);
			showTipText(true, context.getResources().getString(R.string.waiting_dev_response));
		}
		else
		{
			showProgressBar(false);
			String err_msg = CM_DVS_Center_Error.valueOfString(context.getResources().getStringArray(R.array.error_code_list), CM_DVS_Center_Error.valueOf(errorCode));
			showTipText(true, err_msg);
		}
	}

	/**
	 * Implemented by the host UI; this view calls it only from the handler.
	 */
	public static interface ShowProgressListener
	{
		public void showProgress(boolean isShow);

		public void showTipText(boolean vis, String text);

		public boolean isShowing();

		public void showRecordingStatusInfo(boolean paramBoolean);

		public boolean isRecordingStatusInfoShow();
		
	    public void resetMonitorLayoutParams(int width,int height);
	}

	/**
	 * Resets to the idle look: the surface is left undrawn and the progress bar and tip are
	 * hidden.
	 */
	public void showIdleBackGround()
	{
		showBackground(PlayerData.MonitorStatus.IDLE);
		showProgressBar(false);
		showTipText(false, null);
	}

	/**
	 * Shows the progress bar and the text for waiting on the center.
	 */
	public void showInitInfoText()
	{
		showProgressBar(true);
		showTipText(true, context.getResources().getString(R.string.waiting_center_response));
	}

}
