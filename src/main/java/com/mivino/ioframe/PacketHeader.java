package com.mivino.ioframe;

/**
 * One RUDP packet.
 * RudpSession.decodeHeader fills the first group from the wire, in wire order: length, ack flag
 * (urgent), the u16 that follows it (seq), payload length, hasIds, then either both session ids
 * or the 32 byte session key, then packet id (timestamp), bit flags (type) and fragment count
 * (version).
 * RudpClient keeps the second group for each packet in its send queue and receive buffer; there
 * seq is the packet id.
 */
final class PacketHeader {
  int length = 0;
  boolean urgent = false;
  long seq = 0;
  int payloadLength = 0;
  boolean hasIds = false;
  int srcId = 0;
  int dstId = 0;
  byte[] sessionKey = null;
  long timestamp = 0;
  int type = 0;
  int version = 0;

  boolean fragmented = false;        // session ids follow instead of the session key
  int sessionId = 0;
  int peerSessionId = 0;
  int bitFlags = 0;
  boolean ackRequired = false;
  int cmd = 0;
  int fragCount = 0;
  byte[] payload = null;
  byte[] sessionKeyBytes = null;
  int retryCount = 0;                // times sent; 0 = not sent yet
  long firstSentTime = 0;
  long lastSentTime = 0;
  int sendIndex = 0;
}
