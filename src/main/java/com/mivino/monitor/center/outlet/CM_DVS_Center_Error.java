package com.mivino.monitor.center.outlet;

/**
 * Result codes of the monitor center; the wire value is the ordinal (0 is success).
 */
public enum CM_DVS_Center_Error
{
	CM_DCE_OPERATE_SUCCESS,
	CM_DCE_OPERATE_FAILED,
	CM_CONNECT_ERROR,
	CM_DCE_USER_HAVE_INLINE,
	CM_DCE_ERR_VERSION,
	CM_RECONNECT_ERROE,
	CM_DCE_DEVICE_OFFLINE,
	CM_DCE_ERR_USER_PASSWORD;

	public static CM_DVS_Center_Error valueOf(int code)
	{
		if (code >= 0 && code < values().length) {
			return values()[code];
		}
		return CM_DCE_OPERATE_FAILED;
	}

	public static int valueOf(CM_DVS_Center_Error error)
	{
		return error.ordinal();
	}

	/**
	 * The description at the error's index of the given list, or null when the list has none.
	 */
	public static String valueOfString(String[] descriptions, CM_DVS_Center_Error error)
	{
		if (descriptions != null && error != null && error.ordinal() < descriptions.length) {
			return descriptions[error.ordinal()];
		}
		return null;
	}
}
