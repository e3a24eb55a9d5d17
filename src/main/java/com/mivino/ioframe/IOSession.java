package com.mivino.ioframe;

import java.net.SocketAddress;

public interface IOSession
{
	int getSessionId();
	IOSessionType getType();
	boolean connect(String host, int port, long timeout);
	/**
	 * Sets the number of bytes the next receive callback waits for.
	 */
	boolean cancelTimer(int evtType);
	boolean send(byte[] data, int offset, int len, long timeout);
	int sendTo(SocketAddress remoteAddr, byte[] data, int offset, int len);
	/**
	 * overwrite true: fires once; false: repeats every delay ms.
	 */
	boolean post(int evtType, int delay, Object arg0, boolean overwrite);
	boolean scheduleUnrecvTimeout(int timeout);
	boolean scheduleSendTimeout(int timeout);
	boolean cancelPending(int evtType);
	Object putAttribute(Object key, Object value);
	Object getAttribute(Object key);
	/**
	 * The local address.
	 */
	SocketAddress getSocketAddress();
	void setCloseReason(int reason);
}
