/*
 * Base class for reliable-UDP sessions. It keeps a sequence counter guarded by a lock, provides
 * the static header decoder that RudpService runs on raw datagrams, and adds 1-based bit helpers.
 * It also defines plain holder classes for per-packet, receive-side and retransmit state.
 * Subclasses implement handleReceive, isAlive and isConnected, which the service's loops call
 * while holding the bucket lock.
 */
package com.mivino.ioframe;

import com.mivino.lang.SerialBuffer;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * RUDP协议实现
 *
 */
abstract class RudpSession extends AbstractSession {

  private Long sequence = new Long(255L);
  private final Object sequenceLock = new Object();

  public RudpSession(AbstractIoEngine engine, int sessionId, Handler2 handler) {
    super(engine, sessionId, handler);
  }

  /** 协议顺序号生成器 */
  protected long nextSequenceNumber() {
    synchronized (sequenceLock) {
      // The values handed out run from 255 up to 4294967040 inclusive. After 4294967040 is
      // returned, the counter reads 4294967041, so the next call resets it and returns 255.
      if (sequence > 4294967040L) {
        // 超过FF FF FF 00后重新从0xFF开始
        sequence = 0xFFL;
      } 
      return sequence ++;
    }
  }

  /** 解码包头 */
  static boolean decodeHeader(SerialBuffer b, PacketHeader h) {
    // Checks that bytes remain at each step. After the id or key block it needs 10 more bytes: a
    // 4-byte timestamp, a 4-byte type and a 2-byte version. It returns false and leaves h partly
    // filled if the buffer runs short.
    if (b.getRemaining() < 8) {
      return false;
    }
    h.length = b.readUnsignedShort();
    h.urgent = b.readFlag();
    h.seq = b.readUnsignedShort();
    h.payloadLength = b.readUnsignedShort();
    h.hasIds = b.readFlag();
    if (h.hasIds) {
      if (b.getRemaining() < 8) {
        return false;
      }
      h.srcId = b.readInt();
      h.dstId = b.readInt();
    } else {
      if (b.getRemaining() < 32) {
        return false;
      }
      // Without ids the packet carries a 32-byte session key, which RudpService encodes with
      // IdCodec to find the session.
      h.sessionKey = new byte[32];
      b.readBytes(h.sessionKey, 0, 32);
    }
    if (b.getRemaining() < 10)
      return false;
    h.timestamp = b.readUnsignedInt();
    h.type = b.readInt();
    h.version = b.readUnsignedShort();
    return true;
  }
  
  protected RudpService getService () {
    return (RudpService) getEngine();
  }

  /**
   * nBit counts from 1, so setBit(0, 3, true) gives 4 and setBit(7, 1, false) gives 6.
   */
  static int setBit(int data, int nBit, boolean value) {
    if (value) {
      return data |= (1 << (nBit - 1));
    } else {
      return data &= ~(1 << (nBit - 1));
    }
  }
  
  static boolean testBit(int data, int nBit) {
    // For example, testBit(5, 3) masks 5 & 4 = 4 and shifts right by 2 to get 1, so it returns
    // true.
    return ((data & (1 << (nBit - 1))) >>> (nBit - 1)) == 1 ? true: false;
  }

  /** 通知SessionImp去处理对应的接收消息 */
  abstract boolean handleReceive(IoPacket packet);

  abstract boolean isAlive();

  abstract boolean isConnected();

  class PacketEntry {
    long length = 0;
    boolean urgent = false;
    int seq = 0;
    int payloadLength = 0;
    byte[] sessionKey = null;
    boolean hasIds = false;
    int srcId = 0;
    int dstId = 0;
    int timestamp = 0;
    long type = 0;
    long version = 0;
    int flags = 0;
    int checksum = 0;
    byte[] extraData = null;
  }

  class SessionState {
    long sendSeq = 0;
    long recvSeq = 0;
    long createdTime = System.currentTimeMillis();
    int windowSize = 0;
    long lastAckSeq = 0;
    long highestSeq = 0;
    int dupAckCount = 0;
    /**
     * A bitmap of 34 longs, read together with ackCount, which counts the sequence numbers set in
     * it.
     */
    long[] ackBitmap = new long[34];
    long recvWindowEnd = 0xFEL;
    HashMap<Long, PacketEntry> pendingPackets = new HashMap<Long, PacketEntry>();
    /** 已收到、尚未按序交付的包 (key: packet id) */
    HashMap<Long, PacketHeader> recvBuffer = new HashMap<Long, PacketHeader>();
    int ackCount = 0;           // ackBitmap中的顺序号个数
    int ackCounter = 0;
    long lastAckTime = 0;
    long gapStartTime = 0;
    long receivedCount = 0;
  }

  class RetransmitConfig {
    long initialSeq = 0xFFL;
    long lastSeq = 0;
    int retryCount = 0;
    int nackCount = 0;
    int ackCount = 0;
    /**
     * Retry defaults: up to 20 retries, with the RTO starting at 300 ms and the timeout at 400 ms.
     */
    int maxRetries = 20;
    int rtoMillis = 300;
    int currentRto = 300;
    int baseRto = 300;
    long rttSample = 0;
    int backoffCount = 0;
    long timeoutMillis = 400;
    long startTime = System.currentTimeMillis();
    LinkedList<PacketEntry> inFlight = new LinkedList<PacketEntry>();
    int lastSlot = -1;
    /** 待发送及已发送未确认的包 */
    LinkedList<PacketHeader> sendQueue = new LinkedList<PacketHeader>();
    int inFlightCount = 0;
    int windowSize = 65535;
    long smoothedRtt = 0;
    int minRtt = Integer.MAX_VALUE;
    int maxRtt = 0;
    int lostCount = 0;
    int sendCounter = 0;
    long lastFlushTime = 0;
  }
  
}
