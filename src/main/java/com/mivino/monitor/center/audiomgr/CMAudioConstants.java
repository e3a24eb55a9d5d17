package com.mivino.monitor.center.audiomgr;

public class CMAudioConstants {

	public enum CompressType {
		ADPCM,
		GSM
	}
}
