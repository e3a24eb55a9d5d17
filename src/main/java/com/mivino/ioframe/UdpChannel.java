/*
 * Runs one UDP socket as a session. It binds to a local address, can be connected to one peer,
 * sends datagrams to that peer or to any given address, and polls for incoming datagrams with a
 * short timeout. Sending and receiving update the inherited lastSendTime and lastRecvTime fields.
 * Every receive fills the same ReceivedPacket, so each call overwrites the previous result.
 */
package com.mivino.ioframe;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketAddress;
import java.net.SocketException;

final class UdpChannel extends AbstractSession {
	private DatagramSocket socket;

	public UdpChannel(SelectorIOFrame engine, final int sid, final Handler2 handler, final SocketAddress local_address) throws SocketException {
		super(engine, sid, handler);

		if (socket == null) {
			// The socket is created unbound so that address reuse can be switched on before bind.
			// A bind failure closes the socket and rethrows.
			socket = new DatagramSocket(null);
			try {
				socket.setReuseAddress(true);
				socket.bind(local_address);
			} catch (SocketException ex) {
				socket.close();
				throw ex;
			}
		}

		// Bounds how long receive() blocks waiting for a packet
		socket.setSoTimeout(50);
	}

	public boolean isConnected() {
		return socket.isConnected();
	}

	public boolean isOpen() {
		return !socket.isClosed();
	}

	boolean connect(SocketAddress remote_address) {
		// An already connected socket is not reconnected; the call reports false instead.
		if (socket.isConnected()) {
			return false;
		}

		try {
			socket.connect(remote_address);
			return true;
		} catch (SocketException ex) {
			ex.printStackTrace();
		}

		return false;
	}

	boolean send(byte buf[], int off, int len) {
		if (!isConnected()) {
			return false;
		}

		try {
			// A packet without an address goes to the connected peer, which is why send refuses to
			// run unless connected.
			DatagramPacket packet = new DatagramPacket(buf, off, len);
			socket.send(packet);
			lastSendTime = System.currentTimeMillis();
		} catch (IOException ex) {
			ex.printStackTrace();
			return false;
		}

		return true;
	}

	int sendTo(byte buf[], int off, int len, SocketAddress remote_address) {
		if (socket.isClosed()) {
			return -1;
		}

		try {
			DatagramPacket packet = new DatagramPacket(buf, off, len, remote_address);
			socket.send(packet);
			lastSendTime = System.currentTimeMillis();
		} catch (SocketException ex) {
			ex.printStackTrace();
			return -1;
		} catch (IOException ex) {
			ex.printStackTrace();
			return -1;
		}

		// Returns 0 on success and -1 when the socket is closed or sending fails.
		return 0;
	}

	class ReceivedPacket {
		byte[] data;
		int length;
		boolean connectionless;
		SocketAddress sender;

		public ReceivedPacket() {
			data = new byte[2048];
			length = 0;
			connectionless = true;
			sender = null;
		}
	}

	private final ReceivedPacket packetBuffer = new ReceivedPacket();
	/**
	 * Returns null while the inherited flags field is 0, when the socket is closed, or when no
	 * datagram arrives before the timeout. The timeout surfaces as an IOException and is
	 * swallowed. Datagrams longer than 2048 bytes are cut to fit the array.
	 */
	ReceivedPacket receive() {
		if (flags == 0) {
			return null;
		}

		if (socket.isClosed()) {
			return null;
		}

		try {
			final DatagramPacket packet = new DatagramPacket(packetBuffer.data, 0, packetBuffer.data.length);

			socket.receive(packet);
			packetBuffer.length = packet.getLength();
			packetBuffer.connectionless = !isConnected();

			// sender is filled only for unconnected sockets; otherwise it keeps its previous
			// value.
			if (packetBuffer.connectionless) {
				packetBuffer.sender = packet.getSocketAddress();
			}

			lastRecvTime = System.currentTimeMillis();
			return packetBuffer;
		} catch (IOException ex) {
		}

		return null;
	}

	@Override
	void close() {
		if (!socket.isClosed()) {
			socket.close();
		}
	}

	@Override
	public SocketAddress getSocketAddress() {
		return socket.getLocalSocketAddress();
	}

	@Override
	public String toString() {
		return socket.toString();
	}
}
