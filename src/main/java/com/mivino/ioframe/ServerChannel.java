/*
 * Wraps a non-blocking listening TCP socket as a session of the selector frame. The constructor
 * opens and binds the socket, and doRegister hands it to a selector. Read, write and connect do
 * nothing here, because a listening socket carries no data stream of its own.
 */
package com.mivino.ioframe;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;

final class ServerChannel extends NioSession {
	private final ServerSocketChannel channel;

	public ServerChannel(SelectorIOFrame engine, final int sid, final Handler2 handler, final SocketAddress local_address) throws IOException {
		super(engine, sid, handler);
		channel = ServerSocketChannel.open();
		// If binding or switching to non-blocking mode fails, the freshly opened channel is closed
		// before the exception is rethrown, so a failed constructor leaves no socket open.
		try {
			channel.socket().bind(local_address);
			channel.configureBlocking(false);
		} catch (IOException ex) {
			try {
				channel.close();
			} catch (IOException ignored) {
			}
			throw ex;
		}
	}

	@Override
	boolean isConnected() {
		return channel.isOpen();
	}

	@Override
	SelectionKey doRegister(Selector selector, int interestOps, Object attachment) {
		// Null means the channel was closed, either before the call or during registration.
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
	public void close() {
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
	int doRead(ByteBuffer buffer) {
		return 0;
	}

	@Override
	boolean doConnect(SocketAddress remote_address) {
		return false;
	}

	@Override
	int doWrite(ByteBuffer buffer) {
		return 0;
	}
}
