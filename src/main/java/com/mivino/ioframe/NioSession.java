/*
 * Base for NIO-backed sessions. It holds the read buffer, pending data, write queue, selection
 * key, connected flag and read and write counters used with a selector. Registration, connect,
 * read, write and the connected check are left to subclasses. The constructor takes a
 * SelectorIOFrame as its engine.
 */
package com.mivino.ioframe;

import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Queue;

abstract class NioSession extends AbstractSession 
{
	ByteBuffer				buffer = null;
	byte[]					pendingData = null;
	Queue<byte[]>			writeQueue = null;
	SelectionKey			selectionKey = null;
	boolean					connected = false;
	int						pendingReads = 0;
	int						pendingWrites = 0;
	
	NioSession(SelectorIOFrame engine, int sid, Handler2 handler)
	{
		super(engine, sid, handler);
	}
	
	abstract SelectionKey doRegister(Selector selection, int ops, Object attr);
	abstract boolean doConnect(SocketAddress remoteAddr);
	abstract int doRead(ByteBuffer buffer);
	abstract int doWrite(ByteBuffer buffer);
	abstract boolean isConnected();
	
}
