package com.mivino.monitor.center.audiomgr;

import com.mivino.monitor.center.outlet.CM_Constants;
import com.mivino.monitor.util.CM_Channel;

/**
 * The channel being listened to and where its audio is served.
 */
public class ListenInfo {
	public CM_Channel channel;
	public CM_Constants.UI_MODULE_ID moduleId;
	public AudioListener listener;
	public String sessionId;
	public String host;
	public int port;
	public boolean dedicated;
}
