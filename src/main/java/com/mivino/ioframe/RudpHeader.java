package com.mivino.ioframe;

/**
 * The header of a received RUDP packet as RudpClient reads it (RudpClient.parseHeader).
 * peerSessionId is the sender's session id, payload the session key when hasSession is false.
 */
final class RudpHeader {
  int length = 0;
  int cmd = 0;
  int payloadLength = 0;
  boolean hasSession = false;
  int peerSessionId = 0;
  byte[] payload = null;
  long packetId = 0;
  int flags = 0;
  int fragCount = 0;
}
