/*
 * Shows a camera control panel and turns its button events into calls on a CM_OnPannelListener.
 * initPannel clears the given container, inflates the panel layout into this view, looks up every
 * control and then adds this view to the container. Taps on the frame, capture, record, listen,
 * 1to4 and picture-quality buttons go through onClick. Press and release on the direction, zoom
 * and focus buttons go through ButtonTouchListener as paired _Down and _Up calls. Call initPannel
 * before any setter, since the control fields stay null until initPannelUI runs, and call
 * setListener before the user can touch anything.
 */
package com.lanlanex.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draroren.xqjyp.R;

public class CM_PannelControl extends RelativeLayout implements View.OnClickListener{
	
	/**
	 * Kept because inflation happens later in initPannelUI, not in the constructor.
	 */
	private Context context;
	private final static String TAG = "--->CM_PannelControl<---";
	private ViewGroup frame_layout;
	private ViewGroup multiple_layout;
	private ViewGroup focus_layout;
	private ViewGroup center_layout;
	private ViewGroup left_layout;
	private ViewGroup data_select_layout;
	
	/**
	 * Holds the container passed to initPannel. The panel becomes that container's only child.
	 */
	private ViewGroup parent;
	
	private ImageButton frame_plus;
	private ImageButton frame_minus;
	private TextView frame_txt;
	
	private ImageButton multiple_minus;
	private ImageButton multiple_plus;
	private TextView multiple_txt;
	
	private ImageButton focus_minus;
	private ImageButton focus_plus;
	private TextView focus_txt;
	
	private ImageButton up_btn;
	private ImageButton down_btn;
	private ImageButton left_btn;
	private ImageButton right_btn;
	
	private ImageButton catch_btn;
	private ImageButton record_btn;
	private ImageButton listen_btn;
	
	private RadioButton stand_view_select;
	private RadioButton better_view_select;
	private RadioButton high_view_select;
	
	/**
	 * Receives every click and touch callback. It is used with no null check, so a tap before
	 * setListener throws NullPointerException.
	 */
	private CM_OnPannelListener listener;
	
	private ImageButton pannel_1to4_btn;
	
	public CM_PannelControl(Context context){
		this(context, null);
	}

	public CM_PannelControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public void setListener(CM_OnPannelListener listener) {
		this.listener = listener;
	}
	public CM_OnPannelListener getListener() {
		return listener;
	}
	
	/**
	 * All of parent's existing children are removed first. The layout is inflated before this view
	 * is added, so the panel arrives complete.
	 */
	public void initPannel(ViewGroup parent){
		this.parent = parent;
		parent.removeAllViews();
		initPannelUI();
		parent.addView(this);
	}
	
	private void initPannelUI() {
		// With attachToRoot true, inflate returns this view itself, so each later lookup searches
		// the panel's own children.
		View view = LayoutInflater.from(context).inflate(R.layout.pannel_control, this, true);
		
		this.frame_layout = (ViewGroup) view.findViewById(R.id.layout_frame);
		// The multiple and focus sections both sit inside layout_right. Their text views share the
		// id frame_txt, so each text lookup is scoped to its own section, as are the later ones.
		this.multiple_layout = (ViewGroup) view.findViewById(R.id.layout_right).findViewById(R.id.layout_multiple);
		this.focus_layout = (ViewGroup) view.findViewById(R.id.layout_right).findViewById(R.id.layout_focus);
		this.center_layout = (ViewGroup) view.findViewById(R.id.layout_center);
		this.left_layout = (ViewGroup) view.findViewById(R.id.layout_left);
		this.data_select_layout = (ViewGroup) view.findViewById(R.id.monitor_type);
		
		// 初始化帧率的控制控件和显示文本框。
		frame_plus = (ImageButton) frame_layout.findViewById(R.id.plus_btn);
		frame_minus = (ImageButton) frame_layout.findViewById(R.id.minus_btn);
		frame_txt = (TextView) frame_layout.findViewById(R.id.frame_txt);
		frame_plus.setOnClickListener(this);
		frame_minus.setOnClickListener(this);
		
		//初始化倍数的控制控件和显示文本框。
		multiple_minus = (ImageButton) multiple_layout.findViewById(R.id.minus_multiple_btn);
		multiple_plus = (ImageButton) multiple_layout.findViewById(R.id.plus_multiple_btn);
		multiple_txt = (TextView) multiple_layout.findViewById(R.id.frame_txt);
		pannel_1to4_btn = (ImageButton) view.findViewById(R.id.layout_right).findViewById(R.id.pannel_1to4_btn);
		
		multiple_plus.setOnClickListener(this);
		multiple_minus.setOnClickListener(this);
		pannel_1to4_btn.setOnClickListener(this);
		
		//初始化对焦的控制控件和显示文本框。
		focus_minus = (ImageButton) focus_layout.findViewById(R.id.minus_focus_btn);
		focus_plus = (ImageButton) focus_layout.findViewById(R.id.plus_focus_btn);
		focus_txt = (TextView) focus_layout.findViewById(R.id.frame_txt);
		focus_plus.setOnClickListener(this);
		focus_minus.setOnClickListener(this);
		
		//初始化控制摄像头基本操作的控件。
		catch_btn = (ImageButton) left_layout.findViewById(R.id.catch_btn);
		record_btn = (ImageButton) left_layout.findViewById(R.id.recording_btn);
		listen_btn = (ImageButton) left_layout.findViewById(R.id.listen_btn);
		
		//初始化控制摄像头旋转的控件
		up_btn = (ImageButton) center_layout.findViewById(R.id.up_btn);
		down_btn = (ImageButton) center_layout.findViewById(R.id.down_btn);
		left_btn = (ImageButton) center_layout.findViewById(R.id.left_btn);
		right_btn = (ImageButton) center_layout.findViewById(R.id.right_btn);
		
		catch_btn.setOnClickListener(this);
		record_btn.setOnClickListener(this);
		listen_btn.setOnClickListener(this);
		
		//初始化画质选择的控件。
		stand_view_select = (RadioButton) data_select_layout.findViewById(R.id.radio_stand);
		better_view_select = (RadioButton) data_select_layout.findViewById(R.id.radio_better);
		high_view_select = (RadioButton) data_select_layout.findViewById(R.id.radio_high);
		
		stand_view_select.setOnClickListener(this);
		better_view_select.setOnClickListener(this);
		high_view_select.setOnClickListener(this);
		
		//对摄像头基本操作的模式进行监听。
		ButtonTouchListener btl = new ButtonTouchListener();
		up_btn.setOnTouchListener(btl);
		down_btn.setOnTouchListener(btl);
		left_btn.setOnTouchListener(btl);
		right_btn.setOnTouchListener(btl);
		multiple_minus.setOnTouchListener(btl);
		multiple_plus.setOnTouchListener(btl);
		focus_minus.setOnTouchListener(btl);
		focus_plus.setOnTouchListener(btl);
	}

	@Override
	public void onClick(View v) {
		// The frame plus and minus taps only notify the listener. The shown number changes only
		// when setFrameRate is called. Each quality radio is checked explicitly and then reported
		// as 0, 1 or 2, the same mapping setMonitorDataFlag uses.
		switch (v.getId()) {
		case R.id.plus_btn:
			listener.onClickPlusBtn();
			break;
		case R.id.minus_btn:
			listener.onClickMinusBtn();
			break;
		case R.id.catch_btn:
			listener.onClickCatchBtn(v);
			break;
		case R.id.recording_btn:
			listener.onClickRecordingBtn(v);
			break;
		case R.id.listen_btn:
			listener.onClickListenBtn(v);
			break;
		case R.id.pannel_1to4_btn:
			listener.onClick1to4Btn(v);
			break;
		case R.id.radio_stand:
			stand_view_select.setChecked(true);
			listener.onSelectMonitorType(0);
			break;
		case R.id.radio_better:
			better_view_select.setChecked(true);
			listener.onSelectMonitorType(1);
			break;
		case R.id.radio_high:
			high_view_select.setChecked(true);
			listener.onSelectMonitorType(2);
			break;
		default:
			break;
		}
	}
	/**
	 * 设置帧率可否调节？
	 * @param enabled
	 */
	private void setFreamChangeEnable(boolean enabled){
		if(enabled){
			frame_layout.setBackgroundResource(R.drawable.mp_background);
		}else{
			frame_layout.setBackgroundResource(R.drawable.mp_background_disabled);
		}
		frame_plus.setEnabled(enabled);
		frame_minus.setEnabled(enabled);
	}
	
	
	/**
	 * 设置倍数可否调节。
	 * @param enabled
	 */
	private void setMultipleChangeEnable(boolean enabled){
		if(enabled){
			multiple_layout.setBackgroundResource(R.drawable.mp_background);
		}else{
			multiple_layout.setBackgroundResource(R.drawable.mp_background_disabled);
		}
		multiple_minus.setEnabled(enabled);
		multiple_plus.setEnabled(enabled);
	}
	/**
	 *  设置对焦可否调节。
	 * @param enabled
	 */
	private void setFocusChangeEnable(boolean enabled){
		if(enabled){
			focus_layout.setBackgroundResource(R.drawable.mp_background);
		}else{
			focus_layout.setBackgroundResource(R.drawable.mp_background_disabled);
		}
		focus_plus.setEnabled(enabled);
		focus_minus.setEnabled(enabled);
	}
	
	
	/**
	 * 设置控制全向移动和变倍变焦的控件。
	 * @param enabled
	 */
	public void setPTZPerm(boolean enabled) {
		center_layout.setEnabled(enabled);
		up_btn.setEnabled(enabled);
		down_btn.setEnabled(enabled);
		left_btn.setEnabled(enabled);
		right_btn.setEnabled(enabled);
		multiple_minus.setEnabled(enabled);
		multiple_plus.setEnabled(enabled);
		focus_plus.setEnabled(enabled);
		focus_minus.setEnabled(enabled);
	}
	/**
	 * Each of these permission setters changes only the enabled state of one button, with no
	 * background change.
	 */
	public void setListenBtnPerm(boolean enabled) {
		listen_btn.setEnabled(enabled);
	}
	public void setRecordBtnPerm(boolean enabled) {
		record_btn.setEnabled(enabled);
	}
	public void setCatchBtnPerm(boolean enabled) {
		catch_btn.setEnabled(enabled);
	}
	/**
	 * The caller supplies the drawable resource id. The panel does not track which background is
	 * showing.
	 */
	public void setListenBtnBackgroud(int resId) {
		listen_btn.setBackgroundResource(resId);
	}
	public void setCatchBtnBackgroud(int resId) {
		catch_btn.setBackgroundResource(resId);
	}
	public void setRecordBtnBackgroud(int resId) {
		record_btn.setBackgroundResource(resId);
	}
	

	//获取帧率
	public int getFrameRate() {
		// Reads the number before the first "F" in the shown text. For example, "8F" splits to "8"
		// and gives 8. If the text has no leading digits, parseInt throws NumberFormatException.
		return Integer.parseInt(this.frame_txt.getText().toString().split("F")[0]);
	}

	//设置帧率的大小，以及对应帧率的按钮的可否使用。
	public void setFrameRate(int currentFrame) {
		Log.e(TAG, "currentFrame="+currentFrame);
		// The valid range is 1 to 12. A value outside it, such as 0 or 13, is logged and then
		// ignored, so the text and buttons keep their previous state.
		if(currentFrame>12||currentFrame<1)return;
		frame_txt.setText(currentFrame+"F");
		
		// At a bound the button toward that bound is disabled and the other is enabled. At 1 the
		// minus button is off, and the plus button is on.
		if(currentFrame<=1){
			frame_minus.setEnabled(false);
			frame_plus.setEnabled(true);
		}else if(currentFrame>=12){
			frame_plus.setEnabled(false);
			frame_minus.setEnabled(true);
		}else{
			// Inside the range, for example at 6, both buttons are enabled.
			frame_minus.setEnabled(true);
			frame_plus.setEnabled(true);
		}
	}
	
	//设置实时监控选择的画质模式，0、1、2 分别对应 stand、better、high 三个选项。
	public void setMonitorDataFlag(int viewMode) {
		// Only checks the radio button. Unlike onClick, it sends no onSelectMonitorType callback.
		// Values other than 0, 1 and 2 leave the selection as it was.
		switch(viewMode){
		case 0:
			stand_view_select.setChecked(true);
			break;
		case 1:
			better_view_select.setChecked(true);
			break;
		case 2:
			high_view_select.setChecked(true);
			break;
		default:
			break;
		}
	}
	
	//用来监听上下左右移动以及变倍、对焦的各个按钮的按下和抬起。
	class ButtonTouchListener implements OnTouchListener{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only ACTION_DOWN, ACTION_UP and ACTION_CANCEL reach the listener. ACTION_CANCEL is
			// handled like ACTION_UP. Every other action is ignored.
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				switch (v.getId()) {
				case R.id.up_btn:
					center_layout.setBackgroundResource(R.drawable.ptz_up_pressed_background);
					listener.onTouchUpBtn_Down();
					break;
				case R.id.down_btn:
					center_layout.setBackgroundResource(R.drawable.ptz_down_pressed_background);
					listener.onTouchDownBtn_Down();
					break;
				case R.id.left_btn:
					center_layout.setBackgroundResource(R.drawable.ptz_left_pressed_background);
					listener.onTouchLeftBtn_Down();
					break;
				case R.id.right_btn:
					center_layout.setBackgroundResource(R.drawable.ptz_right_pressed_background);
					listener.onTouchRightBtn_Down();
					break;
				case R.id.minus_multiple_btn:
					listener.onMinusMutiple_Down();
					break;
				case R.id.plus_multiple_btn:
					listener.onPlusMutiple_Down();
					break;
				case R.id.minus_focus_btn:
					listener.onMinusFocus_Down();
					break;
				case R.id.plus_focus_btn:
					listener.onPlusFocus_Down();
					break;
				default:
					break;
				}
				break;
			case MotionEvent.ACTION_UP:
			// Because cancel follows the same path as release, every _Down callback gets its
			// matching _Up even when the gesture is taken away before the finger lifts.
			case MotionEvent.ACTION_CANCEL:
				switch (v.getId()) {
				case R.id.up_btn:
					center_layout.setBackgroundResource(R.drawable.pannel_control_background);
					listener.onTouchUpBtn_Up();
					break;
				case R.id.down_btn:
					center_layout.setBackgroundResource(R.drawable.pannel_control_background);
					listener.onTouchDownBtn_Up();
					break;
				case R.id.left_btn:
					center_layout.setBackgroundResource(R.drawable.pannel_control_background);
					listener.onTouchLeftBtn_Up();
					break;
				case R.id.right_btn:
					center_layout.setBackgroundResource(R.drawable.pannel_control_background);
					listener.onTouchRightBtn_Up();
					break;
				case R.id.minus_multiple_btn:
					listener.onMinusMutiple_Up();
					break;
				case R.id.plus_multiple_btn:
					listener.onPlusMutiple_Up();
					break;
				case R.id.minus_focus_btn:
					listener.onMinusFocus_Up();
					break;
				case R.id.plus_focus_btn:
					listener.onPlusFocus_Up();
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
			// Returning false leaves the event unconsumed, so the button's own touch handling,
			// such as its pressed state, still runs.
			return false;
		}
		
	}
}
