/*
 * Tracks one client's login state, permission flags and account balance on a center connection,
 * updated by packets passed to handlePacket. handlePacket branches on packet type and then on the
 * CM_Protocol sub-type read from the packet head, updates the shared fields and calls every
 * registered listener. A successful user-data reply makes this class send a signed login packet
 * back through the connection's core module, and the later account-info reply sets loggedIn.
 * Outgoing requests are built the same way each time: reserve four header bytes, write a
 * CM_Protocol, then send the body.
 */
package com.mivino.monitor.center.c;

import com.mivino.ioframe.IOSession;
import com.mivino.lang.DateValue;
import com.mivino.lang.ExpandableBuffer;
import com.mivino.lang.SerialBuffer;
import com.mivino.monitor.center.CM_Protocol;
import com.mivino.monitor.center.NullCenterHandler;
import com.mivino.monitor.center.outlet.CM_DVS_Center_Error;
import com.mivino.monitor.center.outlet.OutletManager;
import com.mivino.net.SGNetResult;
import com.mivino.util.CryptoUtil;

import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.Calendar;

public class UserSession extends NullCenterHandler {

	/**
	 * Supplies the session id used in the login reply and the core module used for sending packets
	 * and for restarting after failures.
	 */
	private final OutletManager connection; // 所属连接对象
	/**
	 * Called in reverse index order in every notification, so a listener that removes itself
	 * inside its callback does not cause another listener to be skipped.
	 */
	private ArrayList<UserManagerListener> listeners = null;
	private DateValue serverClock = null; // 服务器当前时间

	private boolean ownerPerm = false; // 个人空间权限
	private boolean sharePerm = false; // 共享空间权限
	/**
	 * Set from loginType in the account-info reply, true when loginType is 0 or 1, and then it
	 * denies hasRecordPerm.
	 */
	private boolean limitedAccount = false; // 普通用户
	private boolean adminPerm = false; // 管理员权限
	private boolean guestPerm = false; // 游客权限
	/**
	 * Becomes true only through a successful account-info reply; it is cleared by a failed one, a
	 * connection error, a failed reconnect or a logout notice.
	 */
	private boolean loggedIn = false; // 已登录

	// 计时器数据
	private long accountBalance = -1;

	/**
	 * 构造函数
	 * 
	 * @param connection
	 */
	public UserSession(OutletManager connection) {
		this.connection = connection;
		listeners = new ArrayList<UserManagerListener>();
		serverClock = new DateValue();
	}

	/**
	 * 增加用户管理对象事件监听器
	 */
	public void addListener(UserManagerListener l) {
		// 重复添加无效
		if (!listeners.contains(l)) {
			listeners.add(l);
		}
	}

	/**
	 * 删除用户管理对象事件监听器
	 */
	public void removeListener(UserManagerListener l) {
		listeners.remove(l);
	}

	/**
	 * 处理来自中心的数据包
	 */
	@Override
	public SGNetResult handlePacket(IOSession session, int packetType,
			byte[] packet, int offset, int length) {
		// A heartbeat is acknowledged without reading any of its body.
		if (4296 == packetType) {
			// 为了保持连接用的心跳包
			return SGNetResult.HR_SUCCESS;
		}
		if (4096 == packetType) {
			// Each packet here starts with a CM_Protocol head; after reading it, sb.getPosition()
			// plus offset is where the handler's body begins.
			SerialBuffer sb = new SerialBuffer(packet, offset, length, true);
			CM_Protocol protocol = new CM_Protocol();
			protocol.serializeFrom(sb);

			switch (protocol.getType()) {
			case 1:
				// 登录用户数据
				return handleUserData(session, sb.getBuffer(), sb.getPosition()
						+ offset, length);
			case 3:
				// 账户数据
				return handleAccountInfo(session, sb.getBuffer(),
						sb.getPosition() + offset, length);
			case 11: {
				// 密码更改响应
				int retval = sb.readInt();
				if (CM_DVS_Center_Error.CM_DCE_OPERATE_SUCCESS == CM_DVS_Center_Error
						.valueOf(retval)) {
					// On success, the first string is read only to skip it, and the second one
					// becomes the connection's new session id.
					sb.readCompactString();
					// 更改密码成功的时候，更新sessionid
					connection.setSessionId(sb.readCompactString());
				}
				for (int i = listeners.size() - 1; i >= 0; --i) {
					listeners.get(i).onChangePasswordResponse(retval);
				}
			}
				return SGNetResult.HR_SUCCESS;

			case 999: {
				// 网络连接失败通知
				int retval = sb.readInt();
				// The core module is restarted and the login flag is cleared before listeners hear
				// of the error, so they already see isLoggedIn as false.
				connection.getCoreModule().restart();
				loggedIn = false;
				for (int i = listeners.size() - 1; i >= 0; --i) {
					listeners.get(i).onConnectError(retval);
				}
			}
				return SGNetResult.HR_SUCCESS;

			case 1001:
				// 客户端退出通知
				return handleClientLogout(session, sb.getBuffer(),
						sb.getPosition() + offset, length);

			case 1000:
				// 断开后重新连接失败
				connection.getCoreModule().restart();
				loggedIn = false;
				for (int i = listeners.size() - 1; i >= 0; --i) {
					listeners
							.get(i)
							.onNotifyClientReconnectFailed(
									CM_DVS_Center_Error
											.valueOf(CM_DVS_Center_Error.CM_RECONNECT_ERROE));
				}
				return SGNetResult.HR_SUCCESS;
			}
		} else if (4097 == packetType) {
			SerialBuffer sb = new SerialBuffer(packet, offset, length, true);
			CM_Protocol protocol = new CM_Protocol();
			protocol.serializeFrom(sb);

			switch (protocol.getType()) {
			case 101: {
				// 权限数据返回
				int retval = sb.readInt();
				// The flags arrive in the order owner, share, admin, guest; listeners get only the
				// owner flag here, and the others are read through the getters.
				ownerPerm = sb.readFlag();
				sharePerm = sb.readFlag();
				adminPerm = sb.readFlag();
				guestPerm = sb.readFlag();
				for (int i = listeners.size() - 1; i >= 0; --i) {
					listeners.get(i)
							.onGetOwnerPermDataReply(retval, ownerPerm);
				}
			}
				return SGNetResult.HR_SUCCESS;
			case 102: {
				// 权限变化
				ownerPerm = sb.readFlag();
				sharePerm = sb.readFlag();
				adminPerm = sb.readFlag();
				guestPerm = sb.readFlag();
				for (int i = listeners.size() - 1; i >= 0; --i) {
					listeners.get(i).onNotifyPermChange(ownerPerm,
							sharePerm);
				}
			}
				return SGNetResult.HR_SUCCESS;

			}
		} else if (4115 == packetType) {
			SerialBuffer sb = new SerialBuffer(packet, offset, length, true);
			CM_Protocol protocol = new CM_Protocol();
			protocol.serializeFrom(sb);

			switch (protocol.getType()) {
			case 51:
				// 返回账户余额
				int retval = sb.readInt();
				// Java gives the whole switch one scope, so credit declared here is also the
				// variable that case 52 assigns before it uses it.
				long credit = sb.readUnsignedInt();
				// accountBalance stays at -1 until the first balance reply arrives.
				accountBalance = sb.readUnsignedInt();
				for (int i = listeners.size() - 1; i >= 0; --i) {
					listeners.get(i).onGetAccountBalanceInfo(retval, credit,
							accountBalance);
				}
				return SGNetResult.HR_SUCCESS;

			case 52:
				// 返回账户余额
				credit = sb.readUnsignedInt();
				accountBalance = sb.readUnsignedInt();
				for (int i = listeners.size() - 1; i >= 0; --i) {
					listeners.get(i).onSyncLogonAccountBalanceInfo(credit,
							accountBalance);
				}
				return SGNetResult.HR_SUCCESS;

			}
		}
		// Unknown packet types and unhandled sub-types fall through to here.
		return SGNetResult.HR_UNKNOW;
	}

	/**
	 * 处理用户登录操作响应
	 */
	private SGNetResult handleUserData(IOSession session, byte[] packet,
			int offset, int length) {
		SerialBuffer serial = new SerialBuffer(packet, offset, length, true);
		// On a failed result, listeners get the code and the core module restarts; no login reply
		// is sent.
		int retval = serial.readInt();
		if (CM_DVS_Center_Error.CM_DCE_OPERATE_SUCCESS != CM_DVS_Center_Error
				.valueOf(retval)) {
			for (int i = listeners.size() - 1; i >= 0; --i) {
				listeners.get(i).onUserDataReady(retval);
			}
			connection.getCoreModule().restart();
		} else {
			String username = serial.readCompactString();
			Calendar calendar = Calendar.getInstance();
			int year = serial.readUnsignedShort();
			int mon = serial.readUnsignedShort();
			int day = serial.readUnsignedShort();
			// The fourth short, between day and hour, is read only to move past it.
			serial.readUnsignedShort();
			int hour = serial.readUnsignedShort();
			int min = serial.readUnsignedShort();
			int sec = serial.readUnsignedShort();
			int msec = serial.readUnsignedShort();

			calendar.set(year, mon, day, hour, min, sec);
			// Date: local epoch milliseconds divided by 86400000 give whole days, and 719528 is
			// added. Time is counted in tenths of a millisecond, e.g. 01:02:03.004 gives
			// ((1*60+2)*60+3)*10000 + 4*10 = 37230040.
			serverClock.setDateTime((int) ((calendar.getTimeInMillis() + calendar.get(Calendar.ZONE_OFFSET)) / 86400000L) + 719528,
					((hour * 60 + min) * 60 + sec) * 10000 + msec * 10);

			// The 32 random bytes from the server are the key used to encrypt the session id; the
			// result is signed with the session id, and the first 32 bytes of the signature are
			// sent after the user name under sub-type 2.
			byte[] recvRandom = new byte[32];
			serial.readBytes(recvRandom, 0, 32);

			byte[] outData = connection.getSessionId().getBytes();
			try {
				byte[] tmp = CryptoUtil.encrypt(outData, recvRandom, CryptoUtil.defaultAlgorithm());
				byte[] tmp2 = CryptoUtil.sign(tmp, outData, CryptoUtil.defaultAlgorithm());
				ExpandableBuffer data = new ExpandableBuffer();
				data.allocateDefault();
				// 前4字节留作包头
				data.skip(4);

				// fill protocol
				CM_Protocol protocol = new CM_Protocol(2, 0L);
				protocol.serializeTo(data);
				data.writeCompactString(username);
				data.writeBytes(tmp2, 0, 32);

				connection.getCoreModule().sendPacket(
						4096, data.getBuffer(),
						data.getOffset(), data.getPosition() - 4);
			} catch (InvalidKeyException ex) {
				// A key error is reported to listeners as an operation failure and the connection
				// restarts, just as for a failed reply.
				ex.printStackTrace();
				retval = CM_DVS_Center_Error
						.valueOf(CM_DVS_Center_Error.CM_DCE_OPERATE_FAILED);
				for (int i = listeners.size() - 1; i >= 0; --i) {
					listeners.get(i).onUserDataReady(retval);
				}
				connection.getCoreModule().restart();
			}
		}
		return SGNetResult.HR_SUCCESS;
	}

	/**
	 * 服务器返回用户信息时
	 */
	private SGNetResult handleAccountInfo(IOSession session, byte[] packet,
			int offset, int length) {
		SerialBuffer sb = new SerialBuffer(packet, offset, length, true);
		int retval = sb.readInt();
		if (CM_DVS_Center_Error.CM_DCE_OPERATE_SUCCESS != CM_DVS_Center_Error
				.valueOf(retval)) {
			connection.getCoreModule().restart();
		} else {
			// TODO: 保存用户信息，以后有用
			int version = sb.readInt();
			int beiyong = sb.readInt();
			String createTime = sb.readCompactString();
			String modifyTime = sb.readCompactString();
			String userName = sb.readCompactString();
			String bankAccount = sb.readCompactString();
			String bankName = sb.readCompactString();
			String mobilePhone = sb.readCompactString();
			String homePhone = sb.readCompactString();
			String email = sb.readCompactString();
			long credit = sb.readUnsignedInt();
			long dbItemId = sb.readUnsignedInt();
			long externId = sb.readUnsignedInt();
			int maxMonitor = sb.readInt();
			int maxMonitorMode = sb.readInt();
			int maxStorage = sb.readInt();
			int maxRecordNum = sb.readInt();
			boolean playBack = sb.readFlag();
			long loginType = sb.readUnsignedInt();
			limitedAccount = (loginType <= 1);
		}
		// Worked from retval, so a failure reply also clears loggedIn; listeners get
		// onUserDataReady in both cases.
		loggedIn = CM_DVS_Center_Error.CM_DCE_OPERATE_SUCCESS == CM_DVS_Center_Error.valueOf(retval);

		for (int i = listeners.size() - 1; i >= 0; --i) {
			listeners.get(i).onUserDataReady(retval);
		}
		return SGNetResult.HR_SUCCESS;
	}

	/**
	 * 处理客户端退出通知
	 */
	private SGNetResult handleClientLogout(IOSession session, byte[] packet,
			int offset, int length) {
		SerialBuffer sb = new SerialBuffer(packet, offset, length, true);
		int retval = sb.readInt();
		// Cleared before notifying, so listeners see isLoggedIn as false.
		loggedIn = false;

		for (int i = listeners.size() - 1; i >= 0; --i) {
			listeners.get(i).onNotifyClientLogout(retval);
		}

		return SGNetResult.HR_SUCCESS;
	}

	/**
	 * 申请权限数据
	 */
	public void requestPermissions() {
		ExpandableBuffer data = new ExpandableBuffer();
		data.allocateDefault();
		data.skip(4);

		// The body is only the protocol head with sub-type 100; the answer comes back as packet
		// type 4097, sub-type 101.
		CM_Protocol protocol = new CM_Protocol(100,
				0L);
		protocol.serializeTo(data);
		connection.getCoreModule().sendPacket(4097,
				data.getBuffer(), data.getOffset(), data.getPosition() - 4);
	}

	/**
	 * 申请账户余额
	 */
	public void requestAccountBalance() {
		ExpandableBuffer data = new ExpandableBuffer();
		data.allocateDefault();
		data.skip(4);

		// The answer to sub-type 50 comes back as packet type 4115, sub-type 51, which stores
		// accountBalance.
		CM_Protocol protocol = new CM_Protocol(
				50, 0L);
		protocol.serializeTo(data);
		connection.getCoreModule().sendPacket(4115,
				data.getBuffer(), data.getOffset(), data.getPosition() - 4);
	}

	/**
	 * 获取个人空间的权限
	 */
	public boolean getOwnerPerm() {
		return ownerPerm;
	}

	/**
	 * 获取共享空间的权限
	 */
	public boolean getSharePerm() {
		return sharePerm;
	}
	
	
	/**
	 * 获取管理员权限
	 */
	public boolean getAdminPerm() {
		return adminPerm;
	}
	
	/**
	 * 获取游客权限
	 */
	public boolean getGuestPerm() {
		return guestPerm;
	}

	/**
	 * 是否已登录（账户数据已成功返回）
	 */
	public boolean isLoggedIn() {
		return loggedIn;
	}

	/**
	 * 刷新用户数据
	 */
	public void refreshUserData() {
		// Only the balance is requested again, not the permissions or account data.
		requestAccountBalance();
	}

	/**
	 * 云台控制权限
	 */
	public boolean hasPTZPerm() {
		return ownerPerm || adminPerm;
	}

	/**
	 * 录像权限（普通用户没有）
	 */
	public boolean hasRecordPerm() {
		// Recording needs owner or admin rights and also an account that is not limited.
		return (ownerPerm || adminPerm) && !limitedAccount;
	}

	/**
	 * 抓拍权限
	 */
	public boolean hasCatchPerm() {
		return ownerPerm || adminPerm;
	}
}
