package com.mivino.monitor.center.outlet;

public class CM_Constants
{
	/**
	 * The client tag sent with the version request.
	 */
	public static final String TAG = "CM_DVS_CENTER";

	/**
	 * Device status; the wire value is the ordinal.
	 */
	public enum DEV_STATUS
	{
		DEV_NORMAL,
		DEV_ABNORMAL,
		DEV_OFFLINE;

		public static DEV_STATUS valueOf(int status)
		{
			if (status >= 0 && status < values().length) {
				return values()[status];
			}
			return DEV_ABNORMAL;
		}
	}

	/**
	 * The UI module that asks for a channel; the ordinal travels as the protocol's session id.
	 */
	public enum UI_MODULE_ID
	{
		UI_MODULE_MONITOR
	}

	/**
	 * Session timer events; the ordinal is the event id (2 is the reconnect event).
	 */
	public enum TIMEREVENT
	{
		TEVT_NONE,
		TEVT_HEARTBIT
	}
}
