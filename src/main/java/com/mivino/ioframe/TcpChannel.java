/*
 * Wraps one TCP SocketChannel in non-blocking mode, either an already accepted one or a newly
 * opened outgoing one. Both constructors set up the inherited read buffer and write queue the same
 * way. The selector frame then registers the channel through doRegister and drives connect and the
 * transfer methods.
 */
package com.mivino.ioframe;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.LinkedList;

final class TcpChannel extends NioSession {
	final SocketChannel channel;

	public TcpChannel(SelectorIOFrame engine, final int sid, final Handler2 handler, final SocketChannel channel) throws IOException {
		super(engine, sid, handler);
		// Allocating and then flipping leaves the buffer with limit 0, so it starts with nothing
		// to consume.
		this.buffer = ByteBuffer.allocate(1);
		((Buffer) buffer).flip();
		this.writeQueue = new LinkedList();
		this.channel = channel;
		this.channel.configureBlocking(false);
	}

	public TcpChannel(SelectorIOFrame engine, final int sid, final Handler2 handler) throws IOException {
		super(engine, sid, handler);
		this.buffer = ByteBuffer.allocate(1);
		((Buffer) buffer).flip();
		this.writeQueue = new LinkedList();
		channel = SocketChannel.open();
		channel.configureBlocking(false);
	}

	@Override
	void close() {
		if (channel.isOpen()) {
			try {
				channel.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	public SocketAddress getSocketAddress() {
		return channel.socket().getLocalSocketAddress();
	}

	@Override
	public String toString() {
		return channel.toString();
	}

	@Override
	boolean doConnect(SocketAddress remote_address) {
		try {
			// In non-blocking mode connect may only start the handshake. True here means no
			// exception was thrown, not that the connection is established; isConnected2 reports
			// that.
			channel.connect(remote_address);
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return false;
	}

	@Override
	SelectionKey doRegister(Selector selector, int interestOps, Object attachment) {
		if (channel.isOpen()) {
			try {
				return channel.register(selector, interestOps, attachment);
			} catch (ClosedChannelException ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}

	@Override
	int doRead(ByteBuffer buffer) {
		try {
			return channel.write(buffer);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return -1;
	}

	@Override
	int doWrite(ByteBuffer buffer) {
		try {
			return channel.read(buffer);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return -1;
	}

	@Override
	boolean isConnected() {
		return channel.isOpen();
	}

	public boolean isConnected2() {
		return channel.isConnected();
	}
}
