/*
 * Holds one ChannelInfo per channel id in a concurrent map: listeners, the VideoChannelHandler,
 * the login info (kept in the encoder field), the decode buffer and the worker assigned by
 * MultipleThreadManager. Adding, closing and removing listeners take the worker's lock, which the
 * channel's handler also takes around packet handling. handleFrame opens or reopens the buffer's
 * decoder on key frames, queues every frame for decoding, and copies frames to pendingQueue: every
 * frame while streaming, otherwise only the newest key frame. Notifications go to each subscriber
 * of the channel, and streaming state changes under the ChannelInfo's extra monitor.
 */
package com.mivino.monitor.center.videomgr;

import android.util.Log;

import com.mivino.ioframe.Handler2;
import com.mivino.ioframe.IOService;
import com.mivino.ioframe.IOSession;
import com.mivino.ioframe.IOSessionType;
import com.mivino.monitor.center.outlet.CM_Constants;
import com.mivino.monitor.center.outlet.CM_DVS_Center_Error;
import com.mivino.monitor.center.outlet.OutletManager;
import com.mivino.monitor.util.CM_Channel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VideoService {
	private String tag = "CM_VideoService";
	private IOService ioSessionManager;
	private MultipleThreadManager decodeManager;
	private final ConcurrentHashMap<Long, ChannelInfo> channelInfos = new ConcurrentHashMap<Long, ChannelInfo>();
	private OutletManager outlet;

	public VideoService(OutletManager outlet) {
		this.outlet = outlet;
	}

	/**
	 * Must run before addChannel or releaseAll, which both use decodeManager.
	 */
	public void startDecodeThreads(int count) {
		decodeManager = new MultipleThreadManager(this);

		decodeManager.startWorkers(count);
	}

	/**
	 * For each channel: stops the session, closes an open decoder under the worker lock, and drops
	 * its references; then empties the map and stops the threads.
	 */
	public void releaseAll() {
		for (Map.Entry<Long, ChannelInfo> item : channelInfos.entrySet()) {
			ChannelInfo info = item.getValue();
			info.subscribers.clear();

			if (info.decoder != null) {
				info.decoder.stopSession();
			}

			if (info.buffer != null && info.buffer.decoder.isOpen()) {
				info.worker.lock.lock();
				try {
					info.buffer.decoder.close();
				} finally {
					info.worker.lock.unlock();
				}
			}

			info.worker = null;
			info.decoder = null;
			info.subscribers = null;
			info.encoder = null;
			info.moduleId = null;
			info.buffer = null;
		}

		channelInfos.clear();

		decodeManager.stopAll2();
	}

	/**
	 * Ignores unknown channels and listeners already present; synchronized on the service,
	 * together with removeListener.
	 */
	public synchronized void addListener(long channelId, ChannelListener listener) {
		ChannelInfo info = channelInfos.get(channelId);

		if (info == null) {
			return;
		}

		ChannelInfo videoInfo = channelInfos.get(channelId);

		if (!videoInfo.subscribers.contains(listener)) {
			Log.i("", "add channel key ");
			videoInfo.subscribers.add(listener);
		}
	}

	/**
	 * Removes the listener under the worker lock when a worker is assigned; unknown channels and
	 * listeners are ignored.
	 */
	public synchronized void removeListener(long channelId,
			ChannelListener listener) {
		ChannelInfo info = channelInfos.get(channelId);

		if (info == null) {
			return;
		}

		ChannelInfo videoInfo = channelInfos.get(channelId);

		if (!videoInfo.subscribers.contains(listener)) {
			return;
		}

		if (videoInfo.worker != null) {
			videoInfo.worker.lock.lock();

			try {
				videoInfo.subscribers.remove(listener);
			} finally {
				videoInfo.worker.lock.unlock();
			}

		} else {
			videoInfo.subscribers.remove(listener);
		}
	}

	/**
	 * Returns true only when it creates the entry, which makes connectChannel send a request. A
	 * new entry gets the least busy worker and is put into the map under that worker's lock.
	 */
	public boolean addChannel(CM_Channel channel,
			CM_Constants.UI_MODULE_ID moduleId, ChannelListener listener) {
		long channelId = channel.getGlobalId();

		ChannelInfo videoInfo = channelInfos.get(channelId);

		if (videoInfo == null) {
			videoInfo = new ChannelInfo(channelId);

			videoInfo.moduleId = moduleId;
			videoInfo.subscribers.add(listener);
			videoInfo.decoder = new VideoChannelHandler(this, channelId);
			videoInfo.buffer = new ChannelBuffer();

			videoInfo.worker = decodeManager.getLeastBusyWorker(channelId);
			videoInfo.worker.lock.lock();

			try {
				channelInfos.put(channel.getGlobalId(), videoInfo);
			} finally {
				videoInfo.worker.lock.unlock();
			}

			return true;
		}

		addListener(channelId, listener);

		return false;
	}

	/**
	 * Unknown ids are ignored; the worker reference is cleared after the close.
	 */
	public void closeChannel(long channelId) {
		ChannelInfo videoInfo = channelInfos.get(channelId);

		if (videoInfo == null) {
			return;
		}

		ChannelWorker worker = videoInfo.worker;

		if (worker != null) {
			worker.lock.lock();

			try {
				closeChannelInfo(videoInfo);
			} finally {
				worker.lock.unlock();
			}
		} else {
			closeChannelInfo(videoInfo);
		}

		videoInfo.worker = null;
	}

	/**
	 * Acts only while the entry is still in the map, so a second close just prints a message. The
	 * map entry goes first, then the listeners, the worker link, the session and the decoder.
	 */
	public void closeChannelInfo(ChannelInfo videoInfo) {
		if (channelInfos.containsKey(videoInfo.channelId)) {
			channelInfos.remove(videoInfo.channelId);
			videoInfo.subscribers.clear();

			if (videoInfo.worker != null)
				videoInfo.worker.removeChannel(videoInfo.channelId);

			if (videoInfo.decoder != null) {
				videoInfo.decoder.stopSession();
				videoInfo.decoder = null;
			}

			if (videoInfo.buffer != null && videoInfo.buffer.decoder.isOpen()) {
				videoInfo.buffer.decoder.close();
			}

			videoInfo.encoder = null;
			videoInfo.moduleId = null;
			videoInfo.buffer = null;
			videoInfo.decodedQueue.clear();

		} else {
			System.out.print("videoInfos does nor contains key "
					+ videoInfo.channelId);
		}
	}

	/**
	 * Null for unknown channels and until a connect reply stores login info through
	 * setSessionInfo.
	 */
	public LoginInfo getSessionInfo(long channelKey) {
		ChannelInfo videoInfo = channelInfos.get(channelKey);

		if (videoInfo == null) {
			return null;
		}

		return videoInfo.encoder;
	}

	public void setSessionInfo(long channelKey, LoginInfo session) {
		ChannelInfo videoInfo = channelInfos.get(channelKey);

		if (videoInfo == null) {
			return;
		}

		videoInfo.encoder = session;
	}

	/**
	 * Always passes 0 to startSession; reserved is not used.
	 */
	public void restartSession(long channelKey, long reserved) {
		ChannelInfo videoInfo = channelInfos.get(channelKey);

		if (videoInfo == null) {
			return;
		}

		videoInfo.decoder.startSession(0);
	}

	/**
	 * Fetches the connection again on each call; closeSession uses the one fetched last.
	 */
	public IOSession createSession(Handler2 streamHander) {
		ioSessionManager = outlet.getConnection();

		return ioSessionManager.createSession(IOSessionType.IST_TCP,
				streamHander);
	}

	public MultipleThreadManager getDecodeManager() {
		return decodeManager;
	}

	public ChannelWorker getDecodeThread(long channelId) {
		ChannelInfo videoInfo = channelInfos.get(channelId);

		if (videoInfo == null) {
			System.out
					.print(tag + "getThreadDecode infos==null");
			return null;
		}

		return videoInfo.worker;
	}

	public void closeSession(IOSession session) {
		ioSessionManager.closeSession(session);
	}

	/**
	 * Frames for unknown channels, or channels whose buffer was cleared, are dropped. A key frame
	 * opens a closed decoder, or closes and reopens it when the size changes, for example 352x288
	 * after 176x144.
	 */
	public void handleFrame(long channelId, VideoFrame frame) {
		ChannelInfo videoInfo = channelInfos.get(channelId);
		if (videoInfo == null)
			return;

		if (videoInfo.buffer == null)
			return;

		if (frame.keyFrame) {

			boolean timerIsZero = videoInfo.buffer.decoder.isOpen();

			if (timerIsZero == false) {
				videoInfo.buffer.decoder.open();

			} else if ((frame.width != videoInfo.buffer.width || frame.height != videoInfo.buffer.height)) {

				videoInfo.buffer.decoder.close();

				videoInfo.buffer.decoder.open();
			}

			videoInfo.buffer.width = frame.width;
			videoInfo.buffer.height = frame.height;
		}

		// The pendingQueue copies have their own data array but carry only size, index, key flag
		// and data.
		videoInfo.buffer.frames.add(frame);

		if (isStreaming(channelId) == true) {

			// While streaming, a frame with zero width or height is logged and not queued.
			if (frame.width != 0 && frame.height != 0) {

				VideoFrame thisFrame = new VideoFrame();
				thisFrame.width = frame.width;
				thisFrame.height = frame.height;
				thisFrame.index = frame.index;
				thisFrame.keyFrame = frame.keyFrame;
				thisFrame.data = new byte[frame.data.length];
				System.arraycopy(frame.data, 0, thisFrame.data, 0,
						frame.data.length);

				videoInfo.pendingQueue.offer(thisFrame);

			} else {
				Log.e(tag, "height error");
			}
		} else {

			// only key frames restart the pending queue
			if (frame.keyFrame == true) {
				// Clearing first means that, outside streaming, the queue holds only the newest
				// key frame from here on.
				videoInfo.pendingQueue.clear();

				VideoFrame thisFrame = new VideoFrame();
				thisFrame.width = frame.width;
				thisFrame.height = frame.height;
				thisFrame.index = frame.index;
				thisFrame.keyFrame = frame.keyFrame;
				thisFrame.data = new byte[frame.data.length];
				System.arraycopy(frame.data, 0, thisFrame.data, 0,
						frame.data.length);

				videoInfo.pendingQueue.offer(thisFrame);
			}
		}
	}

	public void notifyConnectResponse(int errCode, CM_Channel channel,
			CM_Constants.UI_MODULE_ID moduleId, IOSession session) {
		ChannelInfo videoInfo = channelInfos.get(channel.getGlobalId());

		if (videoInfo == null) {
			return;
		}

		for (int i = 0; i < videoInfo.subscribers.size(); i++) {
			videoInfo.subscribers.get(i).onChannelConnectResponse(errCode,
					channel.getGlobalId(), channel, moduleId, session);
		}
	}

	public void notifyError(Long channelId, VidoeError error) {
		ChannelInfo videoInfo = channelInfos.get(channelId);

		if (videoInfo == null) {
			return;
		}

		for (int i = 0; i < videoInfo.subscribers.size(); i++) {
			videoInfo.subscribers.get(i).onChannelError(channelId, error);
		}
	}

	public void notifyVideoData(long channelId, VideoFrame frame) {
		ChannelInfo videoInfo = channelInfos.get(channelId);

		if (videoInfo == null) {
			return;
		}

		for (int i = 0; i < videoInfo.subscribers.size(); i++) {
			videoInfo.subscribers.get(i)
					.onNotifyVideoData(channelId, frame);
		}
	}

	public ChannelInfo getChannelInfo(long channelId) {
		return channelInfos.get(channelId);
	}

	/**
	 * Only the last listener of a channel that has login info gets true. Without login info the
	 * channel is closed locally. If other listeners remain, this one gets an immediate success
	 * reply and is removed.
	 */
	public boolean canDisconnect(long channelId, ChannelListener listener,
			final CM_Constants.UI_MODULE_ID moduleId) {
		ChannelInfo videoInfo = channelInfos.get(channelId);

		if (videoInfo == null) {
			return false;
		}

		if (!videoInfo.subscribers.contains(listener)) {
			return false;
		}

		if (videoInfo.encoder == null) {
			closeChannel(channelId);

			return false;
		}

		if (videoInfo.subscribers.size() > 1) {
			listener.onChannelDisconnetResponse(CM_DVS_Center_Error
					.valueOf(CM_DVS_Center_Error.CM_DCE_OPERATE_SUCCESS),
					channelId, moduleId);

			removeListener(channelId, listener);

			return false;
		}

		return true;
	}

	/**
	 * Streaming is the paused flag, read under the extra monitor; startStreaming sets it and
	 * stopStreaming clears it.
	 */
	public boolean isStreaming(long channelId) {
		ChannelInfo info = getChannelInfo(channelId);

		if (info != null) {
			synchronized (info.extra) {
				return info.paused;
			}
		}

		return false;
	}

	/**
	 * startRecordThread runs outside the monitor and on every call, even if streaming is already
	 * on.
	 */
	public void startStreaming(long channelId, String key) {
		ChannelInfo info = getChannelInfo(channelId);

		if (info != null) {
			synchronized (info.extra) {
				info.paused = true;
				info.label = key;
			}

			decodeManager.startRecordThread(channelId, key);
		}
	}

	/**
	 * Does nothing unless streaming; the record thread is stopped while the monitor is held.
	 */
	public void stopStreaming(long channelId) {
		ChannelInfo info = getChannelInfo(channelId);

		if (info != null) {
			synchronized (info.extra) {
				if (info.paused) {
					decodeManager.stopRecordThread(channelId);
					info.paused = false;
				}
			}
		}
	}

	/**
	 * Returns the key set by the last startStreaming; stopStreaming does not clear it.
	 */
	public String getStreamKey(long channelId) {
		ChannelInfo info = getChannelInfo(channelId);

		if (info != null) {
			return info.label;
		}

		return null;
	}
}
