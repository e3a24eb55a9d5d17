/*
 * Shows the device tree as a navigable list and opens live monitoring when the user taps a
 * channel. A CM_SDKDevCenter built in onCreate reports results by posting messages to this
 * activity's handler. It also calls back into a MyGetDevManager listener, and each callback
 * replaces the ListView adapter with the children of the node being shown. The listeners are
 * attached in onResume and detached in onPause. The back button and back key both climb the tree.
 * When the shown node is the root group, the button's label switches to the relogin text, and the
 * back key then returns to HomeActivity.
 */
package com.lanlanex.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.HomeActivity;
import com.mivino.monitor.center.devmgr.DeviceManager;
import com.mivino.monitor.center.outlet.CM_Constants;
import com.mivino.monitor.center.outlet.CM_DVS_Center_Error;
import com.mivino.monitor.util.CM_Channel;
import com.mivino.monitor.util.CM_DeviceInterface;
import com.mivino.monitor.util.Device;
import com.mivino.monitor.util.Group;
import com.lanlanex.app.center.MyPlayerController;
import com.lanlanex.app.center.devmgr.CM_DevListAdapter;
import com.lanlanex.app.center.devmgr.CM_GetDevListInterface;
import com.lanlanex.app.center.videomgr.CM_PlayerController;
import com.lanlanex.app.sdkdevcenter.CM_SDKDevCenter;
import com.lanlanex.app.util.CM_ActivityUtil;

import java.util.ArrayList;

/**
 * 设备列表界面 显示设备列表
 * 
 * 
 */
public class CM_MainActivity extends Activity implements OnClickListener,
		OnItemClickListener , OnItemSelectedListener{
	private static final String TAG = "-->CM_MainActivity<--";
	private ListView listView;
	private Button back_btn;
	private TextView list_title;
	private Button set_btn;
	private ProgressBar progress_bar;
	private CM_PlayerController playerController;
	private DeviceManager devManager;
	private CM_SDKDevCenter appCenter;
	private CM_GetDevListInterface mGetDevMgr;



	

	/**
	 * Runs on the thread that creates the activity, so posting here is how the SDK callbacks and
	 * showProgress reach the views safely. Cases with no code still consume their message code.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case RELOGIN_EVENT: {
				appCenter.userLogout();
				CM_MainActivity.this.finish();
			}
				break;
			case TO_LOGIN_VIEW: 
				break;
			case SHOW_TIP_TEXT: {
				int fromWhere = msg.arg1;
				String text = (String) msg.obj;
			}
				break;
			case SHOW_PROGRESS_BAR: {
				// The Boolean is unboxed, so a message with a null obj would throw here.
				// showProgress always supplies one.
				Boolean showProgress = (Boolean) msg.obj;
				if (showProgress) {
					progress_bar.setBackgroundColor(Color.GRAY);
					progress_bar.setVisibility(View.VISIBLE);
				} else {
					progress_bar.setVisibility(View.GONE);
				}
			}
				break;
			case SHOW_RESPONSE_INFO: {
				String response = (String) msg.obj;
			}
				break;
			case 1801: {
				
				// arg1 holds a result code mapped through CM_DVS_Center_Error. Only success
				// triggers a fresh permission request and shows the progress bar.
				int result = msg.arg1;
				if (CM_DVS_Center_Error.CM_DCE_OPERATE_SUCCESS == CM_DVS_Center_Error
						.valueOf(result)) {
					Log.d(TAG, "onUserDataReady");
					appCenter.getUserPermData();
					showProgress(true);
				}
			}
				break;
			case 1802: {
				int result = msg.arg1;
				CM_ActivityUtil.showErrorMessage(CM_MainActivity.this, result);
			}
				break;
			case 1803: {
				int result = msg.arg1;
				CM_ActivityUtil.showErrorMessage(CM_MainActivity.this, result);
			}
				break;
			case 1804: {
				int result = msg.arg1;
				CM_ActivityUtil.showErrorMessage(CM_MainActivity.this, result);
			}
				break;
			case 1805: {
				int result = msg.arg1;
				// Any nonzero arg2 becomes 1. On success with arg2 = 0 the bar is hidden. With
				// arg2 = 3, isEnd is 1, so the device manager reloads and the bar stays visible
				// until getGroupList hides it.
				int isEnd = msg.arg2 == 0 ? 0 : 1;
				if (CM_DVS_Center_Error.valueOf(result) == CM_DVS_Center_Error.CM_DCE_OPERATE_SUCCESS) {
					if (isEnd != 0) {
						
						devManager.reload();
						showProgress(true);
					} else {
						showProgress(false);
					}
				} else {
					showProgress(false);
					CM_ActivityUtil.showErrorMessage(CM_MainActivity.this,
							result);
				}
			}
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "--->onCreate");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.root_device_list);
		appCenter = new CM_SDKDevCenter(this, handler);
		// The player controller comes from a shared accessor, so startMonitor and
		// CM_MonitorActivity can work on the same instance.
		playerController = MyPlayerController.getMyPlayerController(this).getPlayerController();
		devManager = appCenter.getDevManager();
		initView();
		// 先加监听再申请权限，以免应答先于onResume到达而丢失
		appCenter.addUserListener();
		appCenter.getUserPermData();
		// Renames the root group before any list is built, so this label appears wherever the
		// root's toString is used as a title.
		devManager.getRootGroup().setName("设备列表");
		// Only created here, and registered with appCenter later in onResume.
		mGetDevMgr = new MyGetDevManager();
		showProgress(true);
	}

	/**
	 * 
	 * @see com.lanlanex.app.sdkdevcenter.CM_SDKDevCenter
	 */
	class MyGetDevManager extends CM_GetDevListInterface {

		@Override
		public void initListener(Context context,
				DeviceManager deviceManager) {
			// Fills the inherited context, which later adapters use, with this activity and links
			// the inherited manager to the activity's devManager. The passed arguments are not
			// used.
			this.context = CM_MainActivity.this;
			mDevManager = devManager;
		}

		@Override
		public void onGetDevData() {
			Log.i(TAG, "--->MyGetDevManager-->onGetDevData");
			appCenter.getUserManager().refreshUserData();
		}

		@Override
		public void getGroupList(
				ArrayList<CM_DeviceInterface<?, ?>> datas) {
			Log.i(TAG, "--->MyGetDevManager-->getGroupList");
			// Each result gets a new adapter, so any selected position stored in the old adapter
			// is dropped.
			@SuppressWarnings({ "rawtypes", "unchecked" })
			CM_DevListAdapter adapter = new CM_DevListAdapter(context, R.layout.device_list_items,
					datas);
			adapter.setOnline(true);
			adapter.notifyDataSetChanged();
			listView.setAdapter(adapter);
			// This path ends the loading state started in onCreate or by message 1805.
			showProgress(false);
		}

		@Override
		public void showDeviceList(Device device) {
			Log.i(TAG, "showDeviceList " + device.toString());
			@SuppressWarnings({ "rawtypes", "unchecked" })
			CM_DevListAdapter adapter = new CM_DevListAdapter(context, R.layout.device_list_items,
					device.getChildren());
			adapter.setOnline(true);
			adapter.notifyDataSetChanged();
			listView.setAdapter(adapter);
			System.out.println(device.getDeviceId()+"\n"+device.getAlias()+"\n"+device.getSerialNumber()+"\n"+device.getStatus()+"\n"+device.getFullName());
			list_title.setText(device.toString());
			// Going into a device always restores the normal back label, even if the relogin label
			// was showing.
			back_btn.setText(getResources().getString(R.string.back));
			
		}

		@Override
		public void showGroupList(Group group) {
			Log.i(TAG, "--->MyGetDevManager-->showGroupList");
		}
	}

	/**
	 * 界面切换时释放占用的资源
	 * 
	 * @see com.lanlanex.app.sdkdevcenter.CM_SDKDevCenter
	 */
	@Override
	public void onPause() {
		super.onPause();
		Log.i(TAG, "--->onPause");
        // Detaching both listeners stops SDK callbacks from touching views while the activity is
        // not in the foreground.
        appCenter.removeDevListener(mGetDevMgr);
        appCenter.removeUserListener();
	}

	/**
	 * 新界面返回时的操作
	 * 
	 * @see com.lanlanex.app.sdkdevcenter.CM_SDKDevCenter
	 */
	@Override
	public void onResume() {
		Log.i(TAG, "--->onResume");
        appCenter.addDevListener(mGetDevMgr);
        appCenter.addUserListener();
		// Reassigning the existing adapter makes the list redraw after returning from another
		// screen.
		@SuppressWarnings("rawtypes")
		CM_DevListAdapter adapter = (CM_DevListAdapter) listView.getAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			listView.setAdapter(adapter);
		}
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "--->onDestroy");
		if (appCenter != null) {
			// The null check covers teardown before onCreate finished creating the center.
			appCenter.releaseSDKDevRes();
		}
	}

	private void initView() {
		Log.i(TAG, "--->initView");
		View layout = this.findViewById(R.id.nav_bar);
		back_btn = (Button) layout.findViewById(R.id.back);
		set_btn = (Button) layout.findViewById(R.id.app_set);
		progress_bar = (ProgressBar) this.findViewById(R.id.progressBar);
		back_btn.setOnClickListener(this);
		set_btn.setOnClickListener(this);
		list_title = (TextView) this.findViewById(R.id.list_title);
		listView = (ListView) this.findViewById(R.id.list_item);
		listView.setOnItemClickListener(this);
		// Item clicks drive navigation and monitoring, and item selection only updates the title.
		listView.setOnItemSelectedListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			onClickBack();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.i(TAG, "--->onItemClick");
		queryDevInfo(parent, view, position, id);
	}

	/**
	 * 根据设备click状态，进行相应的处理
	 * 
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 * @see com.lanlanex.app.sdkdevcenter.CM_SDKDevCenter
	 */
	private void queryDevInfo(AdapterView<?> parent, View view, int position,
			long id) {
		Log.i(TAG, "--->queryDevInfo");
		@SuppressWarnings("rawtypes")
		CM_DevListAdapter adapter = (CM_DevListAdapter) parent.getAdapter();
		CM_DeviceInterface devInterface = (CM_DeviceInterface) adapter.getItem(position);
		// Tapping a group or device only sends a request, and the new list arrives later through
		// MyGetDevManager. Tapping a channel acts at once.
		switch (devInterface.getNodeType()) {
		case GROUP:
			Log.d(TAG, "--->queryDevInfo--->GROUP");
			Group group = (Group) devInterface;
			devManager.getGroupById(group.getGroupId());
			break;
		case DEVICE:
			Log.d(TAG, "--->queryDevInfo--->DEVICE");
			Device device = (Device) devInterface;
			// Devices whose status is anything other than DEV_NORMAL are ignored when tapped.
			if (device.getStatus() == CM_Constants.DEV_STATUS.DEV_NORMAL)
				devManager.requestDeviceById(device.getDeviceId());
			break;
		case CHANNEL:
			Log.d(TAG, "--->queryDevInfo--->CHANNEL");
			// startMonitor reads the channel back from the adapter, so the position must be stored
			// before the call.
			adapter.setSelect_Position(position);
			System.out.println();
			startMonitor();
			break;
		default:
			break;
		}
	}

	private void startMonitor() {
		Log.i(TAG, "--->startMonitor");
		// 如果不再登录状态直接返回
        if (!appCenter.getUserManager().isLoggedIn()) {
            return;
        }
		CM_Channel channel = null;
		@SuppressWarnings("rawtypes")
		CM_DevListAdapter adapter = (CM_DevListAdapter) listView.getAdapter();
		if (adapter.getSelectNodeType()==CM_DeviceInterface.DEVICE_NODE_TYPE.CHANNEL) {
			int position = adapter.getSelect_position();
			channel = (CM_Channel) adapter.getItem(position);

			if (channel == null) {
				return;
			}
			// If the channel already has a live stream, only the title is updated and the stream
			// is not added twice.
			if (playerController.isRealMonitor(channel.getGlobalId())) {
				list_title.setText(channel.getDisplayName());
				return;
			}
			
			channel.applyCode(0);
			// The monitor screen opens only if the controller accepted the channel.
			if(playerController.addChannelToController(channel)){
				Intent intent = new Intent();
				intent.setClass(this, CM_MonitorActivity.class);
				startActivity(intent);
			}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		Log.d(TAG, "--->onItemSelected");
		Adapter adapter = parent.getAdapter();
		if (adapter instanceof CM_DevListAdapter)
		{
			Log.d(TAG, "--->onItemSelected--->");
			CM_DeviceInterface devInterface = (CM_DeviceInterface) ((CM_DevListAdapter) adapter)
					.getItem(position);
			// Logged at error level although it only traces the selection.
			Log.e(TAG, "--->onItemSelected--->devInterface.toString()"
					+ devInterface.toString());
			list_title.setText(devInterface.toString());
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		list_title.setText("");
	}

	/**
	 * 显示上一级设备
	 * 
	 * @see com.lanlanex.app.sdkdevcenter.CM_SDKDevCenter
	 */
	private void onClickBack() {

		// An empty list or a missing adapter leaves the screen unchanged.
		Adapter adapter = listView.getAdapter();
		if (adapter != null && adapter.getCount() > 0) {
			CM_DeviceInterface devInterface = (CM_DeviceInterface) adapter
					.getItem(0);
			// Item 0's parent is the node now shown, and its grandparent is the level to return
			// to. For channels under device D in group G, the walk goes channel → D → G, and G's
			// children are listed. A null grandparent stops the walk.
			if (devInterface.getParentNode() != null) {
				devInterface = (CM_DeviceInterface) devInterface.getParentNode();
				devInterface = (CM_DeviceInterface) devInterface.getParentNode();
				if (devInterface != null) 
				{
					
					@SuppressWarnings({ "rawtypes", "unchecked" })
					CM_DevListAdapter listAdapter = new CM_DevListAdapter(CM_MainActivity.this,
							R.layout.device_list_items, devInterface.getChildren());
					listView.setAdapter(listAdapter);
					list_title.setText(devInterface.toString());
					if (devInterface.getNodeType() == CM_DeviceInterface.DEVICE_NODE_TYPE.GROUP) 
					{
						 Group group = (Group)devInterface;
						 Group rootGroup = appCenter.getDevManager().getRootGroup();
						 // Group ids are compared, not object references. Reaching the root swaps
						 // the label to relogin, which makes the next back key leave the screen.
						 // Non-group nodes leave the label unchanged.
						 if(rootGroup.getGroupId() == group.getGroupId())
						 {
							 Log.e(TAG, "---->group.getGroupID()" + group.getGroupId());
							 Log.e(TAG, "---->rootGroup.getGroupID()" + rootGroup.getGroupId());
							 if(back_btn.getText().equals(getResources().getString(R.string.back)))
							 {
								 back_btn.setText(getResources().getString(R.string.relogin));
							 }
						 }
						 else
						 {
							 back_btn.setText(getResources().getString(R.string.back));
						 }
					}
				}
			}
		}
	}

	public void showProgress(Boolean show) {
		// Posting rather than touching the bar directly lets callers on any thread use this.
		Message msg = handler.obtainMessage(SHOW_PROGRESS_BAR, show);
		handler.sendMessage(msg);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK)// 捕获返回键
		{
			Log.d(TAG, "----->onKeyDown");
			// The label doubles as state: relogin means the root is already shown.
			if(back_btn.getText().equals(getResources().getString(R.string.relogin)))
			{
				Log.i(TAG, "退出");
				// 返回首页
				Intent intent = new Intent(CM_MainActivity.this, HomeActivity.class);
				startActivity(intent);
				CM_MainActivity.this.finish();
				return true;
			}
			onClickBack();
			// The back key is always consumed, so it never closes the activity through the default
			// path.
			return true;

		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Message codes for handler.what. 1801 to 1805 are used as literals in handleMessage.
	 */
	private static final int RELOGIN_EVENT = 3;
	private static final int SHOW_RESPONSE_INFO = 4;
	private static final int SHOW_TIP_TEXT = 5;
	protected static final int SHOW_PROGRESS_BAR = 1;
	protected static final int TO_LOGIN_VIEW = 2;
}
