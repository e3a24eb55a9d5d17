package com.mivino.monitor.center.devmgr;

import com.mivino.monitor.center.outlet.CM_Constants;
import com.mivino.monitor.util.CM_Channel;
import com.mivino.monitor.util.Device;
import com.mivino.monitor.util.Group;

/**
 * Receives DeviceManager's results: the device tree, a device's channels and change notices.
 */
public interface DeviceListener {

	void onNotifyDeviceStatus(Device device, CM_Constants.DEV_STATUS status);

	void onNotifyDeviceNameChanged(Device device, String name);

	void onNotifyChannelNameChanged(CM_Channel channel, String name);

	void onDevDataReady(int error);

	void onGetGroupByID(int error, Group group);

	void onGetDeviceByID(int error, Device device);
}
