/*
 * Sends channel requests to the central connection: connect, disconnect and status go out as
 * packet 4100 through the core module, each a CM_Protocol header (type plus module ordinal)
 * followed by channel data. handlePacket takes replies of type 1 and 3. A successful connect reply
 * stores the stream address and session key as the channel's LoginInfo and restarts its video
 * session, after which VideoChannelHandler carries the stream. Listener bookkeeping, streaming
 * state and the decode threads belong to VideoService, which the constructor starts and release
 * stops.
 */
package com.mivino.monitor.center.videomgr;

import android.util.Log;

import com.mivino.ioframe.IOSession;
import com.mivino.lang.ExpandableBuffer;
import com.mivino.lang.SerialBuffer;
import com.mivino.monitor.center.CM_Protocol;
import com.mivino.monitor.center.NullCenterHandler;
import com.mivino.monitor.center.outlet.CM_Constants;
import com.mivino.monitor.center.outlet.CM_DVS_Center_Error;
import com.mivino.monitor.center.outlet.OutletManager;
import com.mivino.monitor.util.CM_Channel;
import com.mivino.monitor.util.Device;
import com.mivino.net.SGNetResult;

public class VideoManager extends NullCenterHandler {
	public String tag = "CM_VideoManager";
	private OutletManager outlet;
	private VideoService videoService;

	public VideoManager(OutletManager outlet, int decodeThread) {
		this.outlet = outlet;
		this.videoService = new VideoService(outlet);
		videoService.startDecodeThreads(decodeThread);
	}

	public void release() {
		videoService.releaseAll();
	}

	/**
	 * Only the first request for a channel sends anything. Later callers are added as listeners
	 * and get the success code at once, with no server round trip.
	 */
	public int connectChannel(CM_Channel channel,
			CM_Constants.UI_MODULE_ID moduleId, ChannelListener listener) {
		assert (channel != null && moduleId != null && listener != null);

		if (!videoService.addChannel(channel, moduleId, listener)) {
			return CM_DVS_Center_Error
					.valueOf(CM_DVS_Center_Error.CM_DCE_OPERATE_SUCCESS);
		}

		ExpandableBuffer buffer = new ExpandableBuffer();

		buffer.allocateDefault();

		// room for the 4-byte packet header
		buffer.skip(4);

		// Type 0 is the connect request. handleConnectResponse reads the reply's session id as an
		// index into UI_MODULE_ID.
		CM_Protocol protocol = new CM_Protocol(0, moduleId.ordinal());

		protocol.serializeTo(buffer);
		(new CM_Channel.ChannelRecord(channel)).serializeTo(buffer);

		buffer.writeBoolean(true);

		// The second flag is true while the channel's device is not yet opened.
		buffer.writeBoolean(!channel.isDeviceOpened());

		// Same 4-byte header convention as VideoChannelHandler.sendPacket: the body length is
		// position - 4.
		return outlet.getCoreModule().sendPacket(
				4100, buffer.getBuffer(),
				buffer.getOffset(), buffer.getPosition() - 4);
	}

	/**
	 * Stops streaming first, then does the rest on a new thread and returns at once. canDisconnect
	 * returns false, and nothing is sent, when the listener is unknown, the channel has no login
	 * info, or other listeners remain.
	 */
	public void disconnectChannel(final CM_Channel channel,
			final CM_Constants.UI_MODULE_ID moduleId, final ChannelListener listener) {
		if (outlet.getVideoManager().isStreaming(channel.getGlobalId())) {
			outlet.getVideoManager().stopStreaming(channel.getGlobalId());
		}

		new Thread() {
			@Override
			public void run() {
				if (!videoService.canDisconnect(channel.getGlobalId(),
						listener, moduleId)) {
					return;
				}

				ExpandableBuffer buffer = new ExpandableBuffer();

				buffer.allocateDefault();

				buffer.skip(4);

				// Type 2 is the disconnect request and carries the session key after the channel
				// record.
				CM_Protocol protocol = new CM_Protocol(2, moduleId
								.ordinal());

				protocol.serializeTo(buffer);

				(new CM_Channel.ChannelRecord(channel)).serializeTo(buffer);

				LoginInfo device = videoService
						.getSessionInfo(channel.getGlobalId());

				if (device == null) {
					return;
				}

				buffer.writeCompactString(device.getSessionKey());

				outlet.getCoreModule().sendPacket(
						4100, buffer.getBuffer(),
						buffer.getOffset(), buffer.getPosition() - 4);

				// Closes the channel locally right after sending, without waiting for the type 3
				// reply.
				videoService.closeChannel(channel.getGlobalId());
			}
		}.start();
	}

	/**
	 * Type 103 request: device id and channel id written as ints, then the model-type ordinal and
	 * the frame rate.
	 */
	public int requestChannelStatus(CM_Channel channel,
			CM_Constants.UI_MODULE_ID moduleId) {
		ExpandableBuffer buffer = new ExpandableBuffer();

		buffer.allocateDefault();

		buffer.skip(4);

		CM_Protocol protocol = new CM_Protocol(103, moduleId.ordinal());

		protocol.serializeTo(buffer);

		buffer.writeLongAsInt(channel.getDevice().getDeviceId());
		buffer.writeLongAsInt(channel.getChannelId());
		buffer.writeInt(channel.getModelType().ordinal());
		buffer.writeInt(channel.getFrameRate());

		return outlet.getCoreModule().sendPacket(
				4100, buffer.getBuffer(),
				buffer.getOffset(), buffer.getPosition() - 4);
	}

	/**
	 * The reply handlers get the offset just past the protocol header (reader position plus the
	 * original offset); the length is passed on unchanged.
	 */
	@Override
	public SGNetResult handlePacket(IOSession session, int packetId,
			byte[] buffer, int offset, int len) {
		if (4100 == packetId) {
			SerialBuffer sb = new SerialBuffer(buffer, offset, len, true);
			CM_Protocol protocol = new CM_Protocol();

			protocol.serializeFrom(sb);

			int packetType = protocol.getType();

			if (packetType == 1) {
				return handleConnectResponse(protocol, session,
						sb.getBuffer(), sb.getPosition() + offset, len);

			} else if (packetType == 3) {
				return handleDisconnectResponse(protocol, session,
						sb.getBuffer(), sb.getPosition() + offset, len);
			}
		}

		return SGNetResult.HR_UNKNOW;
	}

	/**
	 * Reply: int error code, channel record, and on success five compact strings around a short
	 * port and a flag. The reply is dropped if the device or channel is no longer known; otherwise
	 * subscribers hear the code whether or not it signals success.
	 */
	private SGNetResult handleConnectResponse(CM_Protocol protocol,
			IOSession session, byte[] buffer, int offset, int len) {
		SerialBuffer abw = new SerialBuffer(buffer, offset, len, true);
		int errCode = abw.readInt();
		
		Log.i("gaoqing", "onChannelConnectResponse result = " + errCode);

		CM_Channel.ChannelRecord channelRecord = new CM_Channel.ChannelRecord();
		channelRecord.serializeFrom(abw);

		Device device = outlet.getDeviceManager().getDeviceById(
				channelRecord.getDeviceId());

		if (device == null) {
			for (int i = offset; i < offset + len; i++) {
			}

			return SGNetResult.HR_SUCCESS;
		}

		CM_Channel channel = device.findChannel(channelRecord.getChannelId());

		if (channel == null) {
			return SGNetResult.HR_SUCCESS;
		}

		CM_Constants.UI_MODULE_ID moduleId = CM_Constants.UI_MODULE_ID.values()[(int) protocol
				.getSessionId()];

		if (CM_DVS_Center_Error.CM_DCE_OPERATE_SUCCESS == CM_DVS_Center_Error
				.valueOf(errCode)) {
			String ip = abw.readCompactString();
			String addr = abw.readCompactString();
			int port = abw.readUnsignedShort();
			boolean useProxy = abw.readFlag();

			String externalIp = abw.readCompactString();

			String sessionId = abw.readCompactString();

			LoginInfo info = videoService.getSessionInfo(channel
					.getGlobalId());

			if (info != null) {
				info.update(addr, port, ip, externalIp, sessionId);

			} else {
				// The second string read is the address to connect to; the first is stored as ip.
				info = new LoginInfo(addr, port, ip, externalIp, sessionId);

				videoService.setSessionInfo(channel.getGlobalId(), info);
			}

			// Ends in startSession, which does nothing if a session is already open.
			videoService.restartSession(channel.getGlobalId(), 0);
		}

		videoService.notifyConnectResponse(errCode, channel, moduleId, session);

		return SGNetResult.HR_SUCCESS;
	}

	/**
	 * Reads the code, record and address and looks up the device and channel, then returns
	 * HR_SUCCESS without changing any state.
	 */
	private SGNetResult handleDisconnectResponse(CM_Protocol protocol,
			IOSession session, byte[] buffer, int offset, int len) {
		SerialBuffer abw = new SerialBuffer(buffer, offset, len, true);

		int errCode = abw.readInt();

		CM_Channel.ChannelRecord channelRecord = new CM_Channel.ChannelRecord();
		channelRecord.serializeFrom(abw);

		String addr = abw.readCompactString();

		Device device = outlet.getDeviceManager().getDeviceById(
				channelRecord.getDeviceId());

		if (device == null) {
			return SGNetResult.HR_SUCCESS;
		}

		CM_Channel channel = device
				.findChannel(channelRecord.getChannelId());

		CM_Constants.UI_MODULE_ID moduleId = CM_Constants.UI_MODULE_ID.values()[(int) protocol
				.getSessionId()];

		if (CM_DVS_Center_Error.CM_DCE_OPERATE_SUCCESS == CM_DVS_Center_Error
				.valueOf(errCode)) {

		}

		return SGNetResult.HR_SUCCESS;
	}

	/**
	 * The streaming methods pass straight through; the state lives in the channel's ChannelInfo.
	 */
	public boolean isStreaming(long channelId) {
		return videoService.isStreaming(channelId);
	}

	public void startStreaming(long channelId, String key) {
		videoService.startStreaming(channelId, key);
	}

	public void stopStreaming(long channelId) {
		videoService.stopStreaming(channelId);
	}

	public String getStreamKey(long channelId) {
		return videoService.getStreamKey(channelId);
	}
}
