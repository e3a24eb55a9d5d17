package com.mivino.ioframe;

import java.net.SocketAddress;

/**
 * Callbacks of the I/O engine. onSend is the receive callback of TCP and connected UDP sessions:
 * it gets the buffered bytes and returns how many it consumed.
 */
public interface Handler2
{
	void onConnect(IOError error, IOSession to);
	void onAccept(IOError error, IOSession me, IOSession from);
	int onRecv(IOError error, IOSession me, int offset, byte[] data, int len);
	int onSend(IOError how, IOSession me, byte[] data, int offset, int len);
	void onRecvFrom(IOError error, IOSession to, byte[] data, int len, SocketAddress remote);
	void onEvent(IOSession me, int evtType, Object arg1);
	void onClosed(IOError error, IOSession me);
	void onError(IOError error, IOSession me);
	void onTimeout(IOError error, IOSession me);
	void onReset(IOError error, IOSession me);
}
