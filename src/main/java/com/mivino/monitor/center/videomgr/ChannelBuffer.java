package com.mivino.monitor.center.videomgr;

import com.mivino.h264decoder.H264Decoder;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * A channel's received frames waiting for decoding, the current picture size and the decoder
 * (opened at the first key frame).
 */
public class ChannelBuffer {
	public final List<VideoFrame> frames = Collections.synchronizedList(new LinkedList<VideoFrame>());
	public int width;
	public int height;
	public final H264Decoder decoder = new H264Decoder();
}
