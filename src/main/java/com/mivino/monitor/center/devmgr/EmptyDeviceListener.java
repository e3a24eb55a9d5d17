/*
 * Gives the DeviceListener callbacks empty bodies, so a listener passed to
 * DeviceManager.addListener can extend this class and override just the events it cares about.
 */
package com.mivino.monitor.center.devmgr;

import com.mivino.monitor.center.outlet.CM_Constants;
import com.mivino.monitor.util.CM_Channel;
import com.mivino.monitor.util.Device;
import com.mivino.monitor.util.Group;

public class EmptyDeviceListener implements DeviceListener {

	@Override
	public void onNotifyDeviceStatus(Device device, CM_Constants.DEV_STATUS status) {
	}

	@Override
	public void onNotifyDeviceNameChanged(Device device, String name) {
	}

	@Override
	public void onNotifyChannelNameChanged(CM_Channel channel, String name) {
	}

	@Override
	public void onDevDataReady(int error) {
	}

	@Override
	public void onGetGroupByID(int error, Group group) {
	}

	@Override
	public void onGetDeviceByID(int error, Device device) {
	}
}
