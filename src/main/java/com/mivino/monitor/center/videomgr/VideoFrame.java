package com.mivino.monitor.center.videomgr;

import com.mivino.monitor.util.CM_Channel;

/**
 * One video frame: the network payload before decoding, RGB565 pixels after.
 */
public class VideoFrame {
	public byte[] data;
	public int width;
	public int height;
	public int index;
	public int flags;
	public long timestamp;
	public boolean keyFrame;
	public CM_Channel.CM_MONITOR_MODEL_TYPE type;
	public boolean hasModelType;
	public int format;
}
