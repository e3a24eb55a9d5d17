package com.mivino.monitor.center.videomgr;

public enum VidoeError {
	CONNECT_ERROR,
	RECONNECT_ERROR,
	HEARTBIT_UNRECV
}
