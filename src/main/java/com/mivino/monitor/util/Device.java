/*
 * Represents a device node that sits under a Group and owns a list of CM_Channel leaves, along
 * with its serial number, alias, status and open and enabled flags. Its full name, built from the
 * parent group's full name, is what its channels use for their display names.
 */
package com.mivino.monitor.util;

import com.mivino.monitor.center.outlet.CM_Constants;
import com.mivino.monitor.session.MonitorSession;

import java.util.ArrayList;

public class Device implements CM_DeviceInterface, Comparable {
	private long deviceId = 0;
	private CM_Constants.DEV_STATUS status = CM_Constants.DEV_STATUS.DEV_ABNORMAL;
	private String serialNumber;
	private String alias;
	private boolean opened = false;
	private boolean enabled = true;

	private ArrayList<CM_Channel> channels = new ArrayList<CM_Channel>();

	private MonitorSession monitorSession = null;

	public boolean modified = false;

	private Group parent;
	private String name;
	private String fullName;

	public Device(Group parent, long deviceId, String name) {
		this.parent = parent;
		this.deviceId = deviceId;
		this.name = name;
		updateFullName();
	}

	/**
	 * Runs only from the constructor, so the parent's full name is read once; a later setParent
	 * leaves fullName unchanged.
	 */
	private void updateFullName() {
		if (getParent() == null) {
			this.fullName = name;
		} else {
			this.fullName = getParent().getFullName() + "/" + name;
		}
	}

	public void setName(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}

	public CM_Constants.DEV_STATUS getStatus() {
		return status;
	}

	/**
	 * Only DEV_NORMAL counts as normal; the status starts as DEV_ABNORMAL until setStatus is
	 * called.
	 */
	public boolean isNormal() {
		if (CM_Constants.DEV_STATUS.DEV_NORMAL == status) {
			return true;
		} else {
			return false;
		}
	}

	public void setStatus(CM_Constants.DEV_STATUS status) {
		this.status = status;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public boolean isOpened() {
		return opened;
	}

	public void setOpened(boolean opened) {
		this.opened = opened;
	}

	@Override
	public ArrayList<CM_Channel> getChildren() {
		// Both branches return the same live list, so callers that add or remove channels change
		// this device directly.
		if (null == channels) {
			return channels;
		} else {
			return channels;
		}
	}

	@Override
	public DEVICE_NODE_TYPE getNodeType() {

		return DEVICE_NODE_TYPE.DEVICE;
	}

	@Override
	public Object getParentNode() {
		return getParent();
	}

	public Group getParent() {
		return parent;
	}

	public String getFullName() {
		return fullName;
	}

	public long getDeviceId() {
		return deviceId;
	}

	public void setParent(Group parent) {
		this.parent = parent;
	}

	@Override
	public int compareTo(Object o) {

		return compareDevice((Device) o);
	}

	/**
	 * Linear scan returning the first channel with a matching id, or null when none matches.
	 */
	public CM_Channel findChannel(long channelId) {
		for (CM_Channel channel : channels) {
			if (channelId == channel.getChannelId()) {
				return channel;
			}
		}
		return null;
	}

	/**
	 * Devices are treated as the same purely by id, regardless of name, parent or status.
	 */
	public boolean isSameDevice(Device dev) {
		return deviceId == dev.getDeviceId();
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public int compareDevice(Device device) {
		return 0;
	}
}
