/*
 * Models one video channel of a device as a leaf in the group/device/channel tree, holding its
 * stream and picture settings and a display name built from the owning device's full name.
 * applyCode unpacks a packed integer into the stream type and model type, and getGlobalId combines
 * device and channel ids into one number. The nested ChannelRecord copies a channel's device id,
 * channel id and stream type into a fixed binary layout for a SerialBuffer.
 */
package com.mivino.monitor.util;

import com.mivino.lang.SerialBuffer;
import com.mivino.lang.Serializable;
import com.mivino.monitor.session.MonitorSession;

import java.util.ArrayList;

public class CM_Channel implements CM_DeviceInterface, Comparable {
	public enum CM_MONITOR_MODEL_TYPE {
		CM_MMT_QCIF,
		CM_MMT_CIF
	}

	public enum CODE_STREAM_TYPE { // 码流类型
		CST_MAIN, CST_VICE
	};

	private int frameRate = 4;
	private CM_MONITOR_MODEL_TYPE modelType = CM_MONITOR_MODEL_TYPE.CM_MMT_QCIF;
	/**
	 * Stores the enum's ordinal rather than the enum, so CST_MAIN is 0 and CST_VICE is 1; the
	 * default is CST_VICE.
	 */
	private short streamType = (short) CM_Channel.CODE_STREAM_TYPE.CST_VICE
			.ordinal();

	private Device device;
	private long channelId = 0;
	private String name;
	private String displayName;

	private MonitorSession monitorSession = null;

	public long getChannelId() {
		return channelId;
	}

	public CM_Channel(Device device, long channelId, String name) {
		this.device = device;
		this.channelId = channelId;
		this.name = name;
		updateDisplayName();
	}

	/**
	 * Called only from the constructor, so the display name reflects the device's full name and
	 * this channel's name at construction time; with no device it is just the name.
	 */
	private void updateDisplayName() {
		if (getDevice() == null) {
			this.displayName = name;
		} else {
			this.displayName = getDevice().getFullName() + "/" + name;
		}
	}

	public void setName(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}

	@Override
	public DEVICE_NODE_TYPE getNodeType() {

		return DEVICE_NODE_TYPE.CHANNEL;
	}

	@Override
	public ArrayList<Object> getChildren() {
		return null;
	}

	@Override
	public Object getParentNode() {
		return getDevice();
	}

	public Device getDevice() {
		return device;
	}

	public String getDisplayName() {
		return displayName;
	}

	public int getFrameRate() {
		return frameRate;
	}

	public void setFrameRate(int frameRate) {
		this.frameRate = frameRate;
	}

	public CM_MONITOR_MODEL_TYPE getModelType() {
		return modelType;
	}

	public void setModelType(CM_MONITOR_MODEL_TYPE modelType) {
		this.modelType = modelType;
	}

	public short getStreamType() {
		return streamType;
	}

	/**
	 * Bit 0 selects the model and the remaining bits the stream type: any positive value of code
	 * >> 1 means CST_MAIN. For example code 3 gives 3 >> 1 = 1, so CST_MAIN, and 3 & 1 = 1, so
	 * CM_MMT_CIF; code 0 gives CST_VICE and CM_MMT_QCIF.
	 */
	public void applyCode(int code) {
		int streamIntType = code >> 1;
		streamType = (short) (streamIntType > 0 ? CODE_STREAM_TYPE.CST_MAIN
				.ordinal() : CODE_STREAM_TYPE.CST_VICE.ordinal());
		// model can only be 0 or 1, so one of the two branches below always matches.
		int model = (code & 0x01);
		if (model == CM_MONITOR_MODEL_TYPE.CM_MMT_QCIF.ordinal()) {
			modelType = CM_MONITOR_MODEL_TYPE.CM_MMT_QCIF;
		} else if (model == CM_MONITOR_MODEL_TYPE.CM_MMT_CIF.ordinal()) {
			modelType = CM_MONITOR_MODEL_TYPE.CM_MMT_CIF;
		}
	}

	@Override
	public int compareTo(Object o) {

		return compareChannel((CM_Channel) o);
	}

	public int compareChannel(CM_Channel channel) {
		return 0;
	}

	public long getGlobalId() {
		// Shifts the device id into bits 16 and up, e.g. device 2 and channel 5 give 0x20005; ids
		// stay distinct only while channelId fits in 16 bits.
		return channelId | (device.getDeviceId() << 16);
	}

	public boolean isDeviceOpened() {
		return device.isOpened();
	}

	public static class ChannelRecord implements Serializable {
		public ChannelRecord() {
			this.deviceId = 0;
			this.channelId = 0;
			this.flags = 0;
			this.streamType = 0;
		}

		public ChannelRecord(CM_Channel channel) {
			this.deviceId = channel.getDevice().getDeviceId();
			this.channelId = channel.getChannelId();
			this.flags = 0;
			this.streamType = channel.getStreamType();
		}

		private long deviceId = 0;
		private long channelId = 0;
		private short flags = 0;
		private short streamType = (short) CODE_STREAM_TYPE.CST_VICE.ordinal();

		public long getDeviceId() {
			return deviceId;
		}

		public long getChannelId() {
			return channelId;
		}

		@Override
		public void serializeFrom(SerialBuffer buffer) {
			deviceId = buffer.readUnsignedInt();
			channelId = buffer.readUnsignedInt();
			flags = buffer.readShort();
			streamType = buffer.readShort();
		}

		@Override
		public void serializeTo(SerialBuffer buffer) {
			// Fields are written in the same order serializeFrom reads them, two ids as 32-bit
			// values and then two shorts, so both methods must change together.
			buffer.writeLongAsInt(deviceId);
			buffer.writeLongAsInt(channelId);
			buffer.writeShort(flags);
			buffer.writeShort(streamType);
		}
	}
}
