package com.lanlanex.app.center.videomgr;

import com.mivino.monitor.center.outlet.CM_Constants;
import com.mivino.monitor.util.CM_Channel;

/**
 * One video slot of CM_PlayerController: its channel, status and view.
 */
public class PlayerData {

	/** Statuses from CONNECTING on count as monitoring. */
	public enum MonitorStatus {
		IDLE,
		INIT,
		CONNECTING,
		MONITORING,
		PAUSE
	}

	public CM_Channel channel = null;
	public MonitorStatus status = MonitorStatus.IDLE;
	public MonitorView player = null;
	/** The UI module that watches this slot: the monitor screen. */
	public CM_Constants.UI_MODULE_ID caller = CM_Constants.UI_MODULE_ID.UI_MODULE_MONITOR;
	public long recordingStartDate = 0;
}
