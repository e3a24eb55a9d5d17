/*
 * Turns device-manager callbacks into messages on a Handler bound to the constructing thread's
 * Looper, so subclasses receive results on that thread through the abstract hooks. When device
 * data is ready and the root group has children, it calls onGetDevData, marks the root selected,
 * keeps its children in data_group and passes them to getGroupList. Successful group and device
 * lookups go to showGroupList and showDeviceList, and failures are dropped. A device status change
 * redraws a group only when the current list holds that device's channels, and name changes just
 * wake threads waiting on data_group.
 */
package com.lanlanex.app.center.devmgr;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.mivino.monitor.center.devmgr.DeviceManager;
import com.mivino.monitor.center.devmgr.EmptyDeviceListener;
import com.mivino.monitor.center.outlet.CM_Constants.DEV_STATUS;
import com.mivino.monitor.center.outlet.CM_DVS_Center_Error;
import com.mivino.monitor.util.CM_Channel;
import com.mivino.monitor.util.CM_DeviceInterface;
import com.mivino.monitor.util.Device;
import com.mivino.monitor.util.Group;

import java.util.ArrayList;

public abstract class CM_GetDevListInterface extends EmptyDeviceListener {
	/**
	 * Message codes (what) that carry each callback to the handler; arg1 holds the error code
	 * where one applies.
	 */
	private final static int DATA_READY = 1;
	private final static int GET_DEVICE = 2;
	private final static int GET_GROUP = 3;
	private final static int NOTIFY_DEVICE_STATUS = 4;
    private final static int NOTIFY_DEVICE_NAME_CHANGED = 5;
    private final static int NOTIFY_CHANNEL_NAME_CHANGED = 6;
	protected DeviceManager mDevManager;
	private SG_MessageHandler myHandler;
	private static final String tag = "-->SG_GetDevList<--";
	/**
	 * Children of the root group from the last successful DATA_READY; null until then, and read by
	 * the status and name-change handlers.
	 */
	private ArrayList<CM_DeviceInterface<?,?>> data_group;
	protected Context context;
	
	public CM_GetDevListInterface(){
		 
		// Called from the superclass constructor, so the subclass's own field initializers have
		// not run yet and myHandler is still null; no callback may arrive before this constructor
		// returns.
		this.initListener(context, mDevManager);
		Log.i(tag, "SG_GetDevListInterface");
		// Messages are handled on the thread that constructs this object, which must have a
		// Looper, such as the main thread.
		myHandler= new SG_MessageHandler(Looper.myLooper());
		myHandler.removeMessages(0);	// delete msg
	}
	
	@Override
	public void onDevDataReady(int errorCode) {
		
		Log.i(tag, "--->onDevDataReady");
		// errorCode travels as arg1 and is turned back into a CM_DVS_Center_Error in
		// handleMessage.
		Message msg = myHandler.obtainMessage(DATA_READY, errorCode,0);
		myHandler.sendMessage(msg);
		
	}
	
	@Override
	public	void  onGetGroupByID(int errorCode, Group group){
		Log.i(tag, "--->ConGetGroupByID");
		
		Message msg = myHandler.obtainMessage(GET_GROUP, group);
		msg.arg1 = errorCode;
		myHandler.sendMessage(msg);
	}
	
	@Override
	public void onGetDeviceByID(int errorCode, Device device){
		Log.i(tag, "--->onGetDeviceByID");
		Message msg = myHandler.obtainMessage(GET_DEVICE, device);
		msg.arg1 = errorCode;
		myHandler.sendMessage(msg);
	}
	
	@Override
	public void onNotifyDeviceStatus(Device device, DEV_STATUS status){
		Log.i(tag, "--->onNotifyDeviceStatus");
		// The new status is not forwarded; the handler uses only the device to decide whether to
		// refresh.
		Message msg = myHandler.obtainMessage(NOTIFY_DEVICE_STATUS, device);
		myHandler.sendMessage(msg);
	}
	
	@Override
	public void onNotifyDeviceNameChanged(Device device, String name) {
		Log.i(tag, "--->onNotifyDeviceNameChanged");
		// The changed device and name are not passed on; the handler only wakes waiters on
		// data_group.
		myHandler.sendEmptyMessage(NOTIFY_DEVICE_NAME_CHANGED);
	}

	@Override
	public void onNotifyChannelNameChanged(CM_Channel channel, String name) {
		Log.i(tag, "--->onNotifyChannelNameChanged");
		myHandler.sendEmptyMessage(NOTIFY_CHANNEL_NAME_CHANGED);
	}

    public abstract void initListener(Context context, DeviceManager manager);
	
    public abstract void getGroupList(ArrayList<CM_DeviceInterface<?,?>>data_group);
    
    public abstract void onGetDevData();
    
    public abstract void showDeviceList(Device device);
	
    public abstract void showGroupList(Group group);
	
	/**
	 * Handling here runs on the constructing thread, not on whichever thread invoked the listener
	 * methods, so the abstract hooks and data_group are touched from one thread.
	 */
	class SG_MessageHandler extends Handler{
		public SG_MessageHandler(Looper looper){
			super(looper);
			Log.i(tag, "消息队列");
		}	
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			switch(msg.what){
				case DATA_READY:
				{
					Log.i(tag, "-->DATA_READY");
				
					CM_DVS_Center_Error err = CM_DVS_Center_Error.valueOf(msg.arg1);
					Group rootGroup = null;
					// Any other error code, or a root group without a child list, leaves
					// data_group unchanged and calls none of the hooks.
					if (err == CM_DVS_Center_Error.CM_DCE_OPERATE_SUCCESS) {
						rootGroup = mDevManager.getRootGroup();
						if(rootGroup != null && rootGroup.getChildren() != null)
						{
							// Order: onGetDevData runs before the root is marked selected and
							// before getGroupList receives the children.
							onGetDevData();// Default is to get the root directory
							rootGroup.setSelected(true);
							data_group = rootGroup.getChildren();
							getGroupList(data_group);
						}
					}
				}
				break;
				case GET_DEVICE:
				{
					Log.i(tag, "-->GET_DEVICE");
					
					Device device = (Device) msg.obj;
					Log.i(tag, "-->GET_DEVICE S/N= " + device.getAlias());
					
					CM_DVS_Center_Error err = CM_DVS_Center_Error.valueOf(msg.arg1);
					// Only CM_DCE_OPERATE_SUCCESS reaches showDeviceList; every other error is
					// ignored silently.
					switch(err) {
						case CM_DCE_OPERATE_SUCCESS:
							showDeviceList(device);
							break;
						default:
							break;
					}
				}
				break;
				case GET_GROUP:
				{
					Log.i(tag, "-->GET_GROUP");
					Group group = (Group) msg.obj;
					CM_DVS_Center_Error err = CM_DVS_Center_Error.valueOf(msg.arg1);
					switch(err){
						case CM_DCE_OPERATE_SUCCESS:
							showGroupList(group);
							break;
						default:
							break;
					}
				}
				break;
				case NOTIFY_DEVICE_STATUS:
				{
					Log.i(tag, "-->NOTIFY_DEVICE_STATUS");
					Device device = (Device) msg.obj;
					// the device list may not be loaded yet
					if (data_group == null || data_group.size() <= 0)
						return;
					
					// Only the first element is checked: if the list holds channels whose parent
					// Device matches the reported one via isSameDevice, that device's parent group
					// is redrawn through showGroupList. Lists of groups or devices are not
					// refreshed.
					CM_DeviceInterface<?,?> deviceInfo = (CM_DeviceInterface<?,?>) data_group.get(0);
					if(deviceInfo instanceof CM_Channel) {
						if (deviceInfo.getParentNode() instanceof Device) {
							Device childDevice = (Device) deviceInfo.getParentNode();
							if (childDevice.isSameDevice(device)) {
								showGroupList(device.getParent());
							}
						}
					}
					
					break;
				}
				
				
				case NOTIFY_DEVICE_NAME_CHANGED: {
					Log.i(tag, "-->NOTIFY_DEVICE_NAME_CHANGED");
					if (data_group == null)
						break;
					// notifyAll requires holding data_group's monitor, hence the synchronized
					// block; it wakes any thread blocked in data_group.wait().
					synchronized (data_group) {
						data_group.notifyAll();
					}
					break;
				}
				
				case NOTIFY_CHANNEL_NAME_CHANGED: {
					Log.i(tag, "-->NOTIFY_CHANNEL_NAME_CHANGED");
					if (data_group == null)
						break;
					synchronized (data_group) {
						data_group.notifyAll();
					}
					break;
				}
				default:
					break;
			}	
		}
	}
}
