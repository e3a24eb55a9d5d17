/*
 * Runs the TCP video stream of one channel. startSession adds the channel to its worker thread and
 * connects to the address held in the channel's LoginInfo. onConnect then sends packet 200
 * carrying the session key. onSend splits received data into packets, each with a 4-byte header of
 * two unsigned shorts (id, then body length); a packet with id 65535 is inflated first, and
 * dispatchPacket routes the result to the login, frame or fragment handler, which pass finished
 * VideoFrame objects to VideoService.handleFrame. Timer event 2 drives reconnects: it increments
 * retryCount and restarts the session, and a login reply with code 0 sets retryCount back to zero.
 */
package com.mivino.monitor.center.videomgr;

import android.util.Log;

import com.mivino.ioframe.DefaultIoHandler;
import com.mivino.ioframe.IOError;
import com.mivino.ioframe.IOSession;
import com.mivino.ioframe.IOSessionType;
import com.mivino.lang.ExpandableBuffer;
import com.mivino.lang.SerialBuffer;
import com.mivino.monitor.center.outlet.CM_Constants;
import com.mivino.monitor.center.outlet.CM_DVS_Center_Error;
import com.mivino.monitor.util.CM_Channel;
import com.mivino.net.SGNetResult;
import com.mivino.util.Assertions;

import java.util.Arrays;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class VideoChannelHandler extends DefaultIoHandler {
	private String tag = "VideoChannelHandler";
	private IOSession session = null;
	/**
	 * Number of reconnects run by timer event 2; retryConnect schedules another only while this is
	 * at most 2, and a successful login reply resets it to 0.
	 */
	private int retryCount = 0;
	/**
	 * Stays false until a frame with a header arrives; until then, frames without a header are
	 * dropped.
	 */
	private boolean headerReceived = false;
	/**
	 * Size from the last frame header; frames without a header reuse these values.
	 */
	int width = 0;
	int height = 0;
	/**
	 * Frame being rebuilt from packet-204 fragments: bytes [0, fragmentOffset) are filled, and
	 * each later fragment must match the first fragment's timestamp, total, param and mode and
	 * carry index fragmentIndex + 1.
	 */
	private byte[] fragmentBuffer = null;
	private long fragmentTimestamp = 0;
	private int fragmentMode = 0;
	private int fragmentIndex = 0;
	private int fragmentParam = 0;
	private int fragmentOffset = 0;
	private long fragmentTotal = 0;
	private VideoService service;
	private long channelId;
	private long timestamp;
	/**
	 * The worker's lock, captured in startSession; until then lockIfHeld and unlockIfHeld do
	 * nothing. VideoService takes the same lock when it adds, closes or removes this channel's
	 * entries.
	 */
	private ReentrantLock lock;

	public VideoChannelHandler(VideoService service, long channelId) {
		this.service = service;
		this.channelId = channelId;
	}

	public LoginInfo getSessionInfo() {
		return service.getSessionInfo(channelId);
	}

	/**
	 * Returns early if the channel has no entry or worker, or if a session is already open, so a
	 * repeat call does not reconnect. The channel is added to the worker and notEmpty is signalled
	 * under the worker lock before connect is called; year is passed to connect unchanged.
	 */
	public void startSession(int year) {

		ChannelWorker worker = service.getDecodeThread(channelId);

		if (worker == null) {
			return;
		}

		if (session != null) {
			return;
		}

		session = service.createSession(this);

		if (session != null) {
			// Read again because the entry could have changed while the session was being created.
			worker = service.getDecodeThread(channelId);

			lock = worker.lock;

			LoginInfo info = getSessionInfo();

			if (info == null) {
				return;
			}

			lock.lock();
			try {
				worker.addChannel(channelId);

				worker.notEmpty.signalAll();
			} finally {
				lock.unlock();
			}

			session.connect(info.getAddress(),
					info.getPort(), year);
		}
	}

	public void stopSession() {
		// The exception is created only so the log includes the caller's stack; it is never
		// thrown.
		Log.e(tag, "stop", new RuntimeException());

		lockIfHeld();

		try {
			if (session != null) {
				service.closeSession(session);

				// Clearing the field is what lets a later startSession open a new session.
				session = null;
			}
		} finally {
			unlockIfHeld();
		}
	}

	private void unlockIfHeld() {
		if (lock != null) {
			lock.unlock();
		}
	}

	private void lockIfHeld() {
		if (lock != null) {
			lock.lock();
		}
	}

	public int sendData(int packetId, byte[] buffer, int offset, int len,
			long reserved) {
		if (session != null) {
			return sendPacket(session, packetId, buffer, offset, len, reserved);
		}

		return CM_DVS_Center_Error
				.valueOf((CM_DVS_Center_Error.CM_DCE_OPERATE_FAILED));
	}

	/**
	 * The first 4 bytes of the wrapped buffer hold the header: the packet id at 0 and the body
	 * length at 2, each written as a truncated short. len is the body length, and len + 4 bytes
	 * are sent. For example, a builder whose position is 20 after a placeholder int and a 16-byte
	 * body passes len 16 and sends 20 bytes.
	 */
	private int sendPacket(IOSession session, int packetId, byte[] buffer,
			int offset, int len, long reserved) {
		SerialBuffer wrap = new SerialBuffer(buffer, offset, len, true);
		ExpandableBuffer.putTruncatedShort(wrap.getBuffer(), 0, packetId);
		ExpandableBuffer.putTruncatedShort(wrap.getBuffer(), 2, len);

		boolean result = session.send(buffer,
				offset, len + 4, reserved);

		return result ? CM_DVS_Center_Error
				.valueOf(CM_DVS_Center_Error.CM_DCE_OPERATE_SUCCESS)
				: CM_DVS_Center_Error
						.valueOf(CM_DVS_Center_Error.CM_DCE_OPERATE_FAILED);
	}

	/**
	 * The failure branch tries retryConnect first; CONNECT_ERROR reaches the subscribers only
	 * after the retries are used up.
	 */
	@Override
	public void onConnect(IOError error, IOSession session) {
		lockIfHeld();

		try {
			if (error == IOError.SUCCESS) {

				LoginInfo device = getSessionInfo();

				if (device == null) {
					return;
				}

				ExpandableBuffer buffer = new ExpandableBuffer();

				buffer.allocateDefault();

				// Placeholder that sendPacket overwrites with the header, which is why position -
				// 4 is passed as the length.
				buffer.writeInt(0);

				buffer.writeCompactString(device.getSessionKey());

				buffer.writeBoolean(true);

				sendData(200, buffer.getBuffer(),
						buffer.getOffset(), buffer.getPosition() - 4, 0);

				session.cancelTimer(4);

			} else {
				System.out.print(tag + "video handler onConnect failed \n");

				if (retryConnect(session, error)) {
					return;
				}

				service.notifyError(channelId, VidoeError.CONNECT_ERROR);
			}
		} finally {
			unlockIfHeld();
		}
	}

	@Override
	public void onError(IOError error, IOSession session) {
		lockIfHeld();

		try {
			if (retryConnect(session, error)) {
				return;
			}

			service.notifyError(channelId, VidoeError.RECONNECT_ERROR);
		} finally {
			unlockIfHeld();
		}
	}

	/**
	 * Posts timer event 2 with a delay of 3000. Each such event increments retryCount and restarts
	 * the session, so after counts 0, 1 and 2 the fourth call returns false and the caller reports
	 * an error.
	 */
	private boolean retryConnect(IOSession session, IOError error) {
		if (retryCount <= 2) {
			session.post(2, 3000, 0, true);
			return true;
		}

		return false;
	}

	/**
	 * Unlike onConnect and onError, this callback does not take the worker lock.
	 */
	@Override
	public void onTimeout(IOError error, IOSession session) {
		if (!retryConnect(session, error)) {
			service.notifyError(channelId, VidoeError.CONNECT_ERROR);
		}
	}

	/**
	 * Returns 0 while fewer than packetSize + 4 bytes are present; otherwise it returns packetSize
	 * + 4, even when inflation fails. Example: header id 202 with length 100 gives 0 for recvBytes
	 * 60 and 104 for recvBytes 104.
	 */
	@Override
	public int onSend(IOError error, IOSession session, byte[] buffer,
			int offset, int recvBytes) {
		lockIfHeld();

		try {

			Assertions.assertTrue(session.getType() == IOSessionType.IST_TCP);

			int packetId = SerialBuffer.readUnsignedShort(buffer, offset);

			int packetSize = SerialBuffer.readUnsignedShort(buffer, offset + 2);

			if (recvBytes < packetSize + 4) {

				session.cancelTimer(4 + packetSize);

				return 0;
			}

			// The first 10 body bytes are skipped and the rest inflated into a buffer three times
			// the packet size; for packetSize 500, 490 input bytes and 1500 output bytes. The
			// inflated data starts with its own 4-byte id/length header.
			if (packetId == 65535) {

				Inflater inflate = new Inflater();

				inflate.setInput(buffer, offset + 10 + 4, packetSize - 10);

				byte[] output = new byte[packetSize * 3];

				try {
					inflate.inflate(output);

				} catch (DataFormatException e) {
					e.printStackTrace();

					// end() frees the Inflater's native memory, so it is called on both the
					// failure path and the success path.
					inflate.end();

					session.cancelTimer(4);

					return packetSize + 4;
				}

				dispatchPacket(session, SerialBuffer.readUnsignedShort(
						output, 0), output, 4, SerialBuffer.readUnsignedShort(
						output, 2));

				inflate.end();

				session.cancelTimer(4);

				return packetSize + 4;
			}

			dispatchPacket(session, packetId, buffer, offset + 4, packetSize);

			session.cancelTimer(4);

			return packetSize + 4;

		} finally {
			unlockIfHeld();
		}
	}

	@Override
	public void onClosed(IOError error, IOSession session) {
		super.onClosed(error, session);
	}

	@Override
	public void onEvent(IOSession session, int eventId, Object attach) {
		// The heartbeat sends packet 4 with an empty body; it starts after a successful login.
		if (eventId == CM_Constants.TIMEREVENT.TEVT_HEARTBIT.ordinal()) {
			ExpandableBuffer buffer = new ExpandableBuffer();

			buffer.allocateDefault();

			// empty packet body.
			buffer.writeInt(0);
			
			lockIfHeld();
			try {
			sendData(4, buffer.getBuffer(), 0,
					buffer.getPosition() - 4, 0);
			} finally {
				unlockIfHeld();
			}
		} else if (eventId == 2) {
			// Incremented before the restart so the next retryConnect sees how many restarts have
			// already run.
			retryCount++;

			lockIfHeld();
			try {
				ChannelInfo videoInfo = service.getChannelInfo(channelId);

				if (videoInfo == null) {
					return;
				}

				if (videoInfo.worker != null) {
					videoInfo.worker.removeChannel(channelId);
				}
			} finally {
				unlockIfHeld();
			}

			// stopSession clears session, so startSession opens a new one; startSession does
			// nothing if the channel's entry has been removed in the meantime.
			stopSession();

			startSession(0);
		}
	}

	/**
	 * onSend ignores the returned result; ids other than the four handled here give HR_UNKNOW.
	 */
	private SGNetResult dispatchPacket(IOSession session, int packetId,
			byte[] buffer, int offset, int len) {
		switch (packetId) {
		case 4:
			return handleAck(session, buffer, offset, len);

		case 201:
			return handleLoginResponse(session, buffer, offset, len);

		case 202:
			return handleFrame(session, buffer, offset, len);

		case 204:
			return handleFragment(session, buffer, offset, len);
		}

		return SGNetResult.HR_UNKNOW;
	}

	private SGNetResult handleAck(IOSession session, byte[] buffer,
			int offset, int len) {

		return SGNetResult.HR_SUCCESS;
	}

	/**
	 * The body is an int error code, a compact string and a flag, read in that order. For code 0
	 * it starts the heartbeat every 2000, sets a send timeout of 120000, echoes the code and
	 * string back as packet 201, and resets retryCount.
	 */
	private SGNetResult handleLoginResponse(IOSession session, byte[] buffer,
			int offset, int len) {
		SerialBuffer abw = new SerialBuffer(buffer, offset, len, true);

		int dwErrCode = abw.readInt();
		String ip = abw.readCompactString();
		boolean useProxy = abw.readFlag();

		if (dwErrCode == 0) {

			session.post(
					CM_Constants.TIMEREVENT.TEVT_HEARTBIT.ordinal(),
					2000, 0, false);

			session.scheduleSendTimeout(120000);

			ExpandableBuffer buffer2 = new ExpandableBuffer();

			buffer2.allocateDefault();

			buffer2.writeInt(0);
			buffer2.writeInt(dwErrCode);
			buffer2.writeCompactString(ip);
			buffer2.writeBoolean(true);
			sendData(201,
					buffer2.getBuffer(), buffer2.getOffset(), buffer2.getPosition() - 4,
					0);

			retryCount = 0;

		}

		return SGNetResult.HR_SUCCESS;
	}

	/**
	 * Body: a flag; if it is set, unsigned shorts for flags, width and height; then the frame
	 * bytes. Frames with a header are marked as key frames.
	 */
	private SGNetResult handleFrame(IOSession session, byte[] buffer,
			int offset, int len) {
		SerialBuffer abw = new SerialBuffer(buffer, offset,
				len, true);

		boolean hasHeader = abw.readFlag();

		if (headerReceived == false && hasHeader == false) {

			return SGNetResult.HR_SUCCESS;
		}

		int flags = 0;
		CM_Channel.CM_MONITOR_MODEL_TYPE modelType = null;

		if (hasHeader) {
			flags = abw.readUnsignedShort();
			width = abw.readUnsignedShort();
			height = abw.readUnsignedShort();

			if (headerReceived == false) {

				headerReceived = true;
			}

			// QCIF needs both width below 320 and height below 240; for example 320x200 is CIF
			// because the width is not below 320.
			if (320 > width && 240 > height) {

				modelType = CM_Channel.CM_MONITOR_MODEL_TYPE.CM_MMT_QCIF;

			} else {
				modelType = CM_Channel.CM_MONITOR_MODEL_TYPE.CM_MMT_CIF;
			}
		}

		// index and timestamp are read 4 and 6 bytes past the read position without moving it, so
		// they stay inside the copied data.
		int index = SerialBuffer.readUnsignedShort(abw.getBuffer(),
				abw.getPosition() + 4 + offset);
		
		if(index == 0xffff){
			Log.i("testPTZFlag", "onTaskDataResponse index = " + index);
		}

		timestamp = SerialBuffer.readUnsignedInt(abw.getBuffer(),
				abw.getPosition() + 6 + offset);

		int versionNo = SerialBuffer.readUnsignedShort(
				abw.getBuffer(), abw.getPosition() + offset);

		// Copies the rest of the body so the frame keeps its own array, separate from the receive
		// buffer.
		byte[] data = new byte[abw.getRemaining()];
		abw.readBytes(data, 0, data.length);

		if (data != null) {

			VideoFrame frame = new VideoFrame();
			frame.keyFrame = hasHeader;
			frame.timestamp = timestamp;
			frame.flags = flags;
			frame.data = data;
			frame.width = width;
			frame.height = height;
			frame.index = index;
			frame.type = modelType;
			service.handleFrame(channelId, frame);

			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		return SGNetResult.HR_SUCCESS;
	}

	/**
	 * Header: an unsigned int timestamp, a short param, an int total size, a short mode and a
	 * short index, then a short chunk size and the chunk bytes. Index 0 starts a new frame; any
	 * mismatch drops the partial frame. When the bytes gathered equal the total, the buffer is
	 * parsed by handleFrame as a frame body. Example: total 3000 sent in chunks of 1400, 1400 and
	 * 200 grows the buffer 1400 → 2800 → 3000 and completes on the third chunk.
	 */
	private SGNetResult handleFragment(IOSession session, byte[] buffer,
			int offset, int len) {

		SerialBuffer abw = new SerialBuffer(buffer, offset,
				len, true);

		long reserved = abw.readUnsignedInt();
		int param = abw.readUnsignedShort();
		long totalSize = abw.readUnsignedInt();
		int mode = abw.readUnsignedShort();
		int packetIndex = abw.readUnsignedShort();

		if (packetIndex == 0) {

			long curSize = abw.readUnsignedShort();

			// A first chunk is rejected if it is larger than the declared total or than the bytes
			// actually present, or if the total does not fit an int array.
			if (totalSize > Integer.MAX_VALUE || curSize > totalSize
					|| curSize > abw.getRemaining()) {
				fragmentBuffer = null;
				fragmentOffset = 0;

				return SGNetResult.HR_SUCCESS;
			}

			fragmentBuffer = new byte[(int) curSize];
			fragmentTotal = totalSize;
			fragmentTimestamp = reserved;
			fragmentMode = mode;
			fragmentIndex = packetIndex;
			fragmentParam = param;

			abw.readBytes(fragmentBuffer, 0, (int) curSize);

			fragmentOffset = (int) curSize;

		} else {
			if (reserved != fragmentTimestamp || totalSize != fragmentTotal
					|| param != fragmentParam || mode != fragmentMode
					|| packetIndex != fragmentIndex + 1
					|| fragmentBuffer == null) {

				fragmentBuffer = null;
				fragmentOffset = 0;

			} else {

				long curSize = abw.readUnsignedShort();

				// The chunk must fit in what is left of the total, so fragmentOffset never exceeds
				// fragmentTotal.
				if (curSize > fragmentTotal - fragmentOffset
						|| curSize > abw.getRemaining()) {
					fragmentBuffer = null;
					fragmentOffset = 0;
				} else {
					fragmentBuffer = growFragmentBuffer(fragmentOffset
							+ (int) curSize);

					abw.readBytes(fragmentBuffer, fragmentOffset, (int) curSize);

					fragmentOffset += curSize;
					fragmentIndex++;
				}
			}
		}

		if (fragmentBuffer != null) {
			// A total of 0 never completes, so nothing is passed on.
			if (fragmentTotal == fragmentOffset && fragmentTotal != 0) {
				handleFrame(null, fragmentBuffer, 0, fragmentOffset);
			}
		}

		return SGNetResult.HR_SUCCESS;
	}

	/**
	 * Doubles the capacity but never goes past fragmentTotal. fragmentTotal was checked against
	 * Integer.MAX_VALUE at index 0, so the int cast holds.
	 */
	private byte[] growFragmentBuffer(int needed) {
		if (needed <= fragmentBuffer.length) {
			return fragmentBuffer;
		}

		long grown = Math.min(fragmentTotal,
				Math.max((long) needed, (long) fragmentBuffer.length * 2));

		return Arrays.copyOf(fragmentBuffer, (int) grown);
	}
}
