package com.mivino.ioframe;

import java.net.InetSocketAddress;

/**
 * A datagram that RudpService queued for one RUDP session: which session, the UDP session it
 * came in on, the sender and a copy of the bytes. session is set when the receive thread hands
 * it to that session.
 */
final class IoPacket {
  int sessionId = 0;
  IOSession sender = null;
  InetSocketAddress address = null;
  byte[] data = null;
  RudpSession session = null;
}
