/*
 * Keeps a local tree of groups, devices and channels that is filled from replies to requests sent
 * through the center's core module. handlePacket routes each reply by action and protocol type to
 * a handler that updates rootGroup, groupsById and devicesById and then calls every registered
 * DeviceListener. reload must run first: it clears the tree and asks for group 1, whose reply
 * becomes rootGroup; the devices it lists go into devicesById, which the device, status and name
 * handlers later look up. The inner CenterSession opens TCP sessions to device addresses and
 * records the serial numbers that connect, which containsSerialNumber then checks.
 */
package com.mivino.monitor.center.devmgr;

import android.util.Log;

import com.mivino.ioframe.DefaultIoHandler;
import com.mivino.ioframe.Handler2;
import com.mivino.ioframe.IOError;
import com.mivino.ioframe.IOSession;
import com.mivino.ioframe.IOSessionType;
import com.mivino.lang.ExpandableBuffer;
import com.mivino.lang.SGSerializableList;
import com.mivino.lang.SerialBuffer;
import com.mivino.monitor.center.CM_Protocol;
import com.mivino.monitor.center.NullCenterHandler;
import com.mivino.monitor.center.outlet.CM_Constants;
import com.mivino.monitor.center.outlet.CM_DVS_Center_Error;
import com.mivino.monitor.center.outlet.OutletManager;
import com.mivino.monitor.util.CM_Channel;
import com.mivino.monitor.util.Device;
import com.mivino.monitor.util.Group;
import com.mivino.net.SGNetResult;

import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

public class DeviceManager extends NullCenterHandler {
	/**
	 * Callbacks are always walked from the last index down, so a listener that removes itself
	 * during its callback does not shift a listener still waiting to be called.
	 */
	private ArrayList<DeviceListener> listeners = null;
	/**
	 * Holds only groups below the root; the root is held in rootGroup and answered for id 1
	 * instead.
	 */
	private HashMap<Long, Group> groupsById;
	private HashMap<Long, Device> devicesById;
	private Group rootGroup = null;
	private final OutletManager center;
	private Handler2 connectionHandler = null;
	/**
	 * Serial numbers whose connection succeeded, kept without case-insensitive duplicates; every
	 * access synchronizes on the list itself because CenterSession callbacks also write to it.
	 */
	private ArrayList<String> serialNumbers = new ArrayList<String>();
	
	public void clearSerialNumbers()
	{
		synchronized (serialNumbers) {
			serialNumbers.clear();			
		}
		
	}
	
	/**
	 * Creates the CenterSession on first use and then returns that same instance on later calls.
	 */
	public Handler2 getConnectionHandler() {
		if (connectionHandler == null) {
			connectionHandler = new CenterSession();
		}
		return connectionHandler;
	}

	final ReentrantLock lock = new ReentrantLock();
	final int defaultChannelCount = 50;

	public DeviceManager(OutletManager center) {
		listeners = new ArrayList<DeviceListener>();
		groupsById = new HashMap<Long, Group>();
		devicesById = new HashMap<Long, Device>();
		this.center = center;
		rootGroup = new Group("rootGroup");
	}

	public Group getRootGroup() {
		return rootGroup;
	}

	/**
	 * Sends a type 77 request for part of a channel's list, starting at start; a null channel
	 * sends nothing, and a limit of 0 becomes 50, so requestChannels(ch, 0, 0) asks for 50 entries
	 * from index 0.
	 */
	public void requestChannels(CM_Channel dev, int start, int limit) {
		if (dev == null) {
			return;
		}
		if (limit == 0) {
			limit = defaultChannelCount;
		}

		ExpandableBuffer out = new ExpandableBuffer();
		out.allocateDefault();
		// Leaves four bytes unwritten ahead of the payload; the length passed to sendPacket
		// subtracts them again.
		out.skip(4);
		CM_Protocol proto = new CM_Protocol(77, 0L);
		proto.serializeTo(out);
		new CM_Channel.ChannelRecord(dev).serializeTo(out);
		out.writeInt(start);
		out.writeInt(limit);
		center.getCoreModule().sendPacket(4099, out.getBuffer(), out.getOffset(), out.getPosition() - 4);
		
		return;
	}

	/**
	 * Answers from the cache only when the device is known and already has channels; otherwise it
	 * sends a type 602 request, and the reply reaches listeners later through
	 * handleDeviceResponse.
	 */
	public void requestDeviceById(long DVS_ID) {
		int iErr = CM_DVS_Center_Error.valueOf(CM_DVS_Center_Error.CM_DCE_OPERATE_SUCCESS);
		Device dev = null;
		if (devicesById.containsKey(DVS_ID)) {
			dev = devicesById.get(DVS_ID);
		}

		if (dev == null || dev.getChildren().size() == 0) {
			ExpandableBuffer out = new ExpandableBuffer();
			out.allocateDefault();
			out.skip(4);
			CM_Protocol proto = new CM_Protocol(602, 0L);
			proto.serializeTo(out);
			out.writeLongAsInt(DVS_ID);
			center.getCoreModule().sendPacket(4099, out.getBuffer(), out.getOffset(), out.getPosition() - 4);
		} else {
			// The cached device is reported with the success code without any round trip.
			for (int i = listeners.size() - 1; i >= 0; i--) {
				DeviceListener l = listeners.get(i);
				l.onGetDeviceByID(iErr, dev);
			}
		}
	}

	public Group getGroupById(long id) {
		if (groupsById.containsKey(id)) {
			return groupsById.get(id);
		}
		return null;
	}

	public Device getDeviceById(long id) {
		return devicesById.get(id);
	}

	public void addListener(DeviceListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(DeviceListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Only type 601 under action 4096 and types 78, 603, 606, 607 and 608 under action 4099 reach
	 * a handler; any other pair returns HR_UNKNOW.
	 */
	@Override
	public SGNetResult handlePacket(IOSession session, int action, byte[] data, int offset, int size) {
		if (4096 == action) {
			SerialBuffer buf = new SerialBuffer(data, offset, size, true);
			CM_Protocol proto = new CM_Protocol();
			// Reads the protocol header so that buf's position marks where the handler's body
			// begins.
			proto.serializeFrom(buf);
			if (proto.getType() == 601) {
				return handleGroupResponse(session, buf.getBuffer(), buf.getPosition() + offset, size);
			}
		}

		if (4099 == action) {
			SerialBuffer buf = new SerialBuffer(data, offset, size, true);
			CM_Protocol proto = new CM_Protocol();
			proto.serializeFrom(buf);

			switch (proto.getType()) {
			case 78:
				return handleUnknown(session, buf.getBuffer(), buf.getPosition() + offset, size);
			case 603:
				return handleDeviceResponse(session, buf.getBuffer(), buf.getPosition() + offset, size);
			case 606:
				return handleDeviceStatus(session, buf.getBuffer(), buf.getPosition() + offset, size);
			case 607:
				return handleDeviceName(session, buf.getBuffer(), buf.getPosition() + offset, size);
			case 608:
				return handleChannelName(session, buf.getBuffer(), buf.getPosition() + offset, size);
			default:
				break;
			}
		}

		return SGNetResult.HR_UNKNOW;
	}

	/**
	 * Discards every cached group and device before asking for group 1, so lookups by id return
	 * null until the reply is handled.
	 */
	public void reload() {
		rootGroup.clearChildren();
		groupsById.clear();
		devicesById.clear();

		ExpandableBuffer out = new ExpandableBuffer();
		out.allocateDefault();
		out.skip(4);
		CM_Protocol proto = new CM_Protocol(600, 0L);
		proto.serializeTo(out);
		out.writeLongAsInt(1L);

		center.getCoreModule().sendPacket(4096, out.getBuffer(), out.getOffset(), out.getPosition() - 4);
	}

	class CenterSession extends DefaultIoHandler {
		/**
		 * Used both as the session attribute key for the serial number and as the log tag.
		 */
		private String snKey = "sn";

		/**
		 * The session is closed in the finally block whatever the outcome, so the connection only
		 * serves to find out whether the device at that address is reachable.
		 */
		@Override
		public void onConnect(IOError err, IOSession sess) {
			try {
				if (err == IOError.SUCCESS) {
					Object ub = sess.getAttribute(snKey);
					if (ub == null) {
						return;
					}
					synchronized(serialNumbers)
					{
						String sn = (String)ub;
						// Compares ignoring case, so "ab12" and "AB12" count as one serial number.
						boolean isConteins = false;
						for(String iter : serialNumbers)
						{
							if(iter.equalsIgnoreCase(sn))
							{
								isConteins = true;
								break;
							}
						}
						if(!isConteins)
							serialNumbers.add(sn);
					}
				} else {
					Log.i(snKey, "error onconnect ");
				}
			}
			finally {
				center.getConnection().closeSession(sess);
			}
		}
		
		@Override
		public void onTimeout(IOError err, IOSession sess) {
			center.getConnection().closeSession(sess);
		}
		
		@Override
		public void onRecvFrom(IOError err, IOSession sess, byte[] data, int size, SocketAddress sa) {
			// header: action (2 bytes) followed by payload length (2 bytes)
			int action = SerialBuffer.readUnsignedShort(data, 0);
			int daSize = SerialBuffer.readUnsignedShort(data, 2);
			if (size < daSize + 4) {
				center.getConnection().closeSession(sess);
			} else {
				 handleSessionPacket(sess, action, data, 4, daSize);
			}
		}
		@Override
		public void onClosed(IOError err, IOSession sess) {
			super.onClosed(err, sess);
		}
		@Override
		public void onEvent(IOSession sess, int action, Object arg) {
		}
		@Override
		public void onError(IOError err, IOSession sess) {
		}
		
		private SGNetResult handleSessionPacket(IOSession session, int action, byte[] data, int offset, int size) {
			if (action != 101) {
				return SGNetResult.HR_UNKNOW;
			}
			return handleDvsData(session, data, offset, size);
		}
		
		/**
		 * Stores the serial number on the session before connecting so that onConnect can read it
		 * back; returns false when no session could be created.
		 */
		public boolean connectTo(String ip, int port, String sn, int iTimeOut) {
			IOSession ios = center.getConnection().createSession(IOSessionType.IST_TCP, this);
			if (ios != null) {
				ios.putAttribute(snKey, sn);
				return ios.connect(ip, port, iTimeOut);			
			}
			return false;
		}
		
		/**
		 * Reads one device record and starts a connection to its host and port with a timeout of
		 * 0, reporting success as soon as the attempt has begun.
		 */
		private SGNetResult handleDvsData(IOSession session, byte[] data, int offset, int size) {
			SerialBuffer buffer = new SerialBuffer(data, offset, size, true);
			CM_Dvs_Data dvslists;
			dvslists = new CM_Dvs_Data();
			final CM_Dvs_Data.DvsDetail dvsItem=dvslists.new DvsDetail();					
			dvsItem.serializeFrom(buffer);					
			connectTo(dvsItem.info.host,dvsItem.port,dvsItem.serialNo,0);
			return SGNetResult.HR_SUCCESS;
		}

	}

	/**
	 * Merges one group's listing into the tree: devices and subgroups already present are only
	 * renamed, new ones are created and registered in the id maps, and only new devices take the
	 * status sent in the record.
	 */
	private SGNetResult handleGroupResponse(IOSession session, byte[] data, int offset, int size) {
		SerialBuffer buffer = new SerialBuffer(data, offset, size, true);

		int error = buffer.readInt();
		long groupId = buffer.readUnsignedInt();

		Group group = null;
		// Group id 1 always means the root, which is never stored in groupsById.
		if (1L == groupId) {
			group = rootGroup;
		} else {
			group = groupsById.get(groupId);
		}

		if (group == null) {
			// A reply for a group that is not in the tree is reported as a failure and its lists
			// are not read.
			error = CM_DVS_Center_Error.valueOf(CM_DVS_Center_Error.CM_DCE_OPERATE_FAILED);
		}

		if (CM_DVS_Center_Error.CM_DCE_OPERATE_SUCCESS == CM_DVS_Center_Error.valueOf(error)) {
			SGSerializableList<DvsRecord> devices = new SGSerializableList<DvsRecord>(DvsRecord.class);
			SGSerializableList<DvsRecord> groups = new SGSerializableList<DvsRecord>(DvsRecord.class);
			devices.serializeFrom(buffer);
			groups.serializeFrom(buffer);

			for (int i = 0; i < devices.size(); i++) {
				DvsRecord rec = devices.get(i);
				if (group.getDevices().containsKey(rec.dvsId)) {
					Device dev = group.getDevices().get(rec.dvsId);
					dev.setName(rec.dvsName);
				} else {
					Device dev = new Device(group, rec.dvsId, rec.dvsName);
					dev.setStatus(CM_Constants.DEV_STATUS.valueOf(rec.status));
					group.getDevices().put(rec.dvsId, dev);
					devicesById.put(rec.dvsId, dev);
				}
			}

			for (int i = 0; i < groups.size(); i++) {
				DvsRecord rec = groups.get(i);
				if (group.getSubGroups().containsKey(rec.dvsId)) {
					Group grp = group.getSubGroups().get(rec.dvsId);
					grp.setName(rec.dvsName);
				} else {
					Group grp = new Group(rec.dvsId, rec.dvsName);
					group.getSubGroups().put(rec.dvsId, grp);
					groupsById.put(rec.dvsId, grp);
				}
			}

			// A group whose listing holds no devices and no subgroups is marked expanded.
			if ((devices.size() == 0) && (groups.size() == 0)) {
				group.setExpanded(true);
			}
		}

		// The reply to reload's request for group 1 is announced through onDevDataReady; replies
		// for any other group go to onGetGroupByID.
		if (1L == groupId) {
			for (int i = listeners.size() - 1; i >= 0; i--) {
				DeviceListener l = listeners.get(i);
				l.onDevDataReady(error);
			}
		} else {
			for (int i = listeners.size() - 1; i >= 0; i--) {
				DeviceListener l = listeners.get(i);
				l.onGetGroupByID(error, group);
			}
		}
		return SGNetResult.HR_SUCCESS;
	}
	
	/**
	 * Case-insensitive lookup in the list that CenterSession fills when connections succeed.
	 */
	public boolean containsSerialNumber(String serialNumber)
	{
		synchronized(serialNumbers)
		{
			for(String iter : serialNumbers)
			{
				if(iter.equalsIgnoreCase(serialNumber))
				return true;
			}
		}
		return false;	
	}

	/**
	 * Fills in one device from a type 603 reply: the status is always applied, while channels,
	 * serial number, alias and the enabled flag are read only when the error code is success.
	 */
	private SGNetResult handleDeviceResponse(IOSession session, byte[] data, int offset, int size) {
		SerialBuffer buffer = new SerialBuffer(data, offset, size, true);
		int error = buffer.readInt();

		long deviceId = buffer.readUnsignedInt();
		int status = buffer.readInt();

		if (!devicesById.containsKey(deviceId)) {
			int iErr = CM_DVS_Center_Error.valueOf(CM_DVS_Center_Error.CM_DCE_OPERATE_FAILED);
			for (int i = listeners.size() - 1; i >= 0; i--) {
				DeviceListener l = listeners.get(i);
				l.onGetDeviceByID(iErr, null);
			}

			return SGNetResult.HR_SUCCESS;
		}

		Device device = devicesById.get(deviceId);
		if (device == null) {
			int iErr = CM_DVS_Center_Error.valueOf(CM_DVS_Center_Error.CM_DCE_OPERATE_FAILED);
			for (int i = listeners.size() - 1; i >= 0; i--) {
				DeviceListener l = listeners.get(i);
				l.onGetDeviceByID(iErr, device);
			}
			return SGNetResult.HR_SUCCESS;
		}
		
			device.setStatus(CM_Constants.DEV_STATUS.valueOf(status));
		

		if (CM_DVS_Center_Error.CM_DCE_OPERATE_SUCCESS == CM_DVS_Center_Error.valueOf(error)) {
			SGSerializableList<UserRecord> channels = new SGSerializableList<UserRecord>(UserRecord.class);
			channels.serializeFrom(buffer);

			// Without existing channels the list is rebuilt in order; otherwise channels are
			// matched by id, so existing ids 1 and 2 with incoming 2 and 3 leave 1 as it is,
			// rename 2 and add 3.
			if (device.getChildren().isEmpty()) {
				for (int i = 0; i < channels.size(); i++) {
					UserRecord user = channels.get(i);
					CM_Channel channel = new CM_Channel(device, user.userId, user.userName);
					device.getChildren().add(channel);
				}
			} else {
				boolean isNew = false;
				for (int i = 0; i < channels.size(); i++) {
					UserRecord user = channels.get(i);
					isNew = false;
					for (int j = 0; j < device.getChildren().size(); j++) {
						CM_Channel channel = device.getChildren().get(j);
						if (channel.getChannelId() == user.userId) {
							channel.setName(user.userName);
							// isNew is set to true when a channel with this id already exists,
							// which stops a duplicate from being added below.
							isNew = true;
						}
					}
					if (isNew == false) {
						CM_Channel channel = new CM_Channel(device, user.userId, user.userName);
						device.getChildren().add(channel);
					}
				}
			}
			
			String serialNumber = buffer.readCompactString();
			String alias = buffer.readCompactString();
			device.setSerialNumber(serialNumber);
			device.setAlias(alias);
			// The opened state comes from checking the alias against the serial numbers that
			// connected.
			device.setOpened(containsSerialNumber(device.getAlias()));
			device.setEnabled(buffer.readFlag());
		} else {
			// When the request failed and the device is not in its normal state, the error
			// reported becomes the offline code.
			if (!device.isNormal()) {
				error = CM_DVS_Center_Error.valueOf(CM_DVS_Center_Error.CM_DCE_DEVICE_OFFLINE);
			}
		}

		for (int i = listeners.size() - 1; i >= 0; i--) {
			DeviceListener l = listeners.get(i);
			l.onGetDeviceByID(error, device);
		}

		return SGNetResult.HR_SUCCESS;
	}

	/**
	 * Applies a pushed status change and notifies listeners only when the new value differs from
	 * the current status's ordinal; the serial number is refreshed even when the status is
	 * unchanged.
	 */
	private SGNetResult handleDeviceStatus(IOSession session, byte[] data, int offset, int size) {
		SerialBuffer buffer = new SerialBuffer(data, offset, size, true);
		long deviceId = buffer.readUnsignedInt();
		int status = buffer.readUnsignedShort();
		String serialNumber = buffer.readCompactString();
		
		if (!devicesById.containsKey(deviceId)) {
			return SGNetResult.HR_SUCCESS;
		}

		Device device = devicesById.get(deviceId);
		if (device == null) {
			return SGNetResult.HR_SUCCESS;
		}

		if (device.getSerialNumber() == null || !device.getSerialNumber().equalsIgnoreCase(serialNumber))
			device.setSerialNumber(serialNumber);
		
		if (device.getStatus().ordinal() == status) {
			return SGNetResult.HR_SUCCESS;
		}

		device.setStatus(CM_Constants.DEV_STATUS.valueOf(status));
		
		for (int i = listeners.size() - 1; i >= 0; i--) {
			DeviceListener l = listeners.get(i);
			l.onNotifyDeviceStatus(device, device.getStatus());
		}
		return SGNetResult.HR_SUCCESS;
	}

	private SGNetResult handleDeviceName(IOSession session, byte[] data, int offset, int size) {
		SerialBuffer buffer = new SerialBuffer(data, offset, size, true);
		long deviceId = buffer.readUnsignedInt();
		String deviceName = buffer.readCompactString();
		if (!devicesById.containsKey(deviceId)) {
			return SGNetResult.HR_SUCCESS;
		}

		Device device = devicesById.get(deviceId);
		if (device == null) {
			return SGNetResult.HR_SUCCESS;
		}

		// A name equal to the current one apart from case produces no change and no notification.
		if (device.toString().equalsIgnoreCase(deviceName)) {
			return SGNetResult.HR_SUCCESS;
		}

		device.setName(deviceName);
		for (int i = listeners.size() - 1; i >= 0; i--) {
			DeviceListener l = listeners.get(i);
			l.onNotifyDeviceNameChanged(device, deviceName);
		}
		return SGNetResult.HR_SUCCESS;
	}

	private SGNetResult handleChannelName(IOSession session, byte[] data, int offset, int size) {
		SerialBuffer buffer = new SerialBuffer(data, offset, size, true);
		long deviceId = buffer.readUnsignedInt();
		long channelId = buffer.readUnsignedInt();
		String channelName = buffer.readCompactString();

		if (!devicesById.containsKey(deviceId)) {
			return SGNetResult.HR_SUCCESS;
		}

		Device dev = devicesById.get(deviceId);
		if (dev == null) {
			return SGNetResult.HR_SUCCESS;
		}

		// Pushes for a channel that has not been loaded into the device are ignored.
		CM_Channel channel = dev.findChannel(channelId);
		if (channel == null) {
			return SGNetResult.HR_SUCCESS;
		}

		if (channel.toString().equalsIgnoreCase(channelName)) {
			return SGNetResult.HR_SUCCESS;
		}

		channel.setName(channelName);
		for (int i = listeners.size() - 1; i >= 0; i--) {
			DeviceListener l = listeners.get(i);
			l.onNotifyChannelNameChanged(channel, channelName);
		}
		return SGNetResult.HR_SUCCESS;
	}

	private SGNetResult handleUnknown(IOSession session, byte[] data, int offset, int size) {
		return null;
	}
}
