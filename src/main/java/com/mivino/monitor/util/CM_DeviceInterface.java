package com.mivino.monitor.util;

import java.util.ArrayList;

/**
 * A node of the device tree: group, device or channel.
 *
 * @param <P> the parent node's type
 * @param <C> the children's type
 */
public interface CM_DeviceInterface<P, C> {

	enum DEVICE_NODE_TYPE {
		GROUP,
		DEVICE,
		CHANNEL
	}

	DEVICE_NODE_TYPE getNodeType();

	ArrayList<C> getChildren();

	P getParentNode();
}
