/*
 * Holds one video channel's state in public fields that VideoService threads read and change
 * directly: its frame queues, the decode buffer, its assigned worker, and the timing values
 * ChannelWorker.renderLoop uses to pace output.
 */
package com.mivino.monitor.center.videomgr;

import com.mivino.monitor.center.outlet.CM_Constants;

import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ChannelInfo {

    public long channelId;

    public ArrayList<ChannelListener> subscribers = new ArrayList<ChannelListener>();
    public VideoChannelHandler decoder = null;
    public LoginInfo encoder = null;

    /**
     * Filled by ChannelWorker.decodeLoop and drained by renderLoop on another thread, hence a
     * concurrent queue.
     */
    public Queue<VideoFrame> decodedQueue = new ConcurrentLinkedQueue<VideoFrame>();

    /**
     * H.264 frames that RecordThread.encodeLoop produces and recordLoop writes to file.
     */
    public Queue<VideoFrame> pendingQueue = new ConcurrentLinkedQueue<VideoFrame>();

    /**
     * Null until set; RecordThread.encodeLoop polls it, so it must be assigned before encoding
     * starts.
     */
    public Queue<VideoFrame> rawQueue = null;

    public ChannelBuffer buffer = null;

    public CM_Constants.UI_MODULE_ID moduleId;
    public boolean paused = false;
    public byte[] extra = new byte[0];

    public ChannelWorker worker = null;

    public String label = null;
    /**
     * Running average of notify time in ms and its sample count, plus the wall time and frame
     * timestamp of the last resync frame.
     */
    public long avgDelay = 0L;
    public long sampleCount = 0L;
    public long lastTime = 0L;
    public long lastTs = 0L;
    public boolean firstFrame = true;

    public ChannelInfo(long channelId) {
        this.channelId = channelId;
    }
	
}
