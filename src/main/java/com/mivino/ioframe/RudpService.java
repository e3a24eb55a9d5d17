/*
 * Runs a reliable-UDP engine on top of the IOService's plain UDP sessions. Datagrams come in
 * through ReceiveHandler to handleRecvFrom, which sorts them by first byte and PDU type and routes
 * each to a session found by id or by session key. Sessions live in buckets, each guarded by its
 * own lock. Every bucket except the last owns a receive queue and a message queue, served by three
 * worker threads; the last bucket holds the accept-side GroupSessions. Session events are posted
 * to the message queue so that dispatchEvents calls the user handler on that bucket's work thread.
 * initialize must succeed before createSession does anything; stop undoes it.
 */
package com.mivino.ioframe;

import com.mivino.lang.ExpandableBuffer;
import com.mivino.lang.Pair2;
import com.mivino.lang.SerialBuffer;
import com.mivino.lang.UnsignedByte;
import com.mivino.util.Assertions;
import com.mivino.util.IdCodec;
import com.mivino.util.Message2;
import com.mivino.util.MessageQueue;
import com.mivino.util.TaskScheduler;
import com.mivino.util.ThreadManager;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

final class RudpService extends AbstractIoEngine {
  
  /**
   * Set by initialize; used to open the underlying UDP sessions.
   */
  private IOService service = null;
  /**
   * The one UDP socket that createSession(IST_RUDP) opens lazily and every outgoing RudpClient
   * then shares; stop closes it and sets it back to null.
   */
  private IOSession udpSession = null;
  
  private final ProcessorTask taskRunner = new ProcessorTask();
  private final ReceiveHandler receiveHandler = new ReceiveHandler();
  
  /**
   * Passed to every UDP session this engine opens, so their receive callbacks all land in
   * handleRecvFrom.
   */
  class ReceiveHandler extends DefaultIoHandler {
    @Override
    public void onRecvFrom(IOError error, IOSession session, byte[] buffer, int length, SocketAddress from) {
      handleRecvFrom(error, session, buffer, length, from);
    }
  }

  class WorkerGroup extends SessionBucket {
    
    /**
     * Read by this bucket's type-102 work thread in dispatchEvents; filled by sendData,
     * markConnected, abortSession and the packet handlers. It stays null in the last (global)
     * bucket.
     */
    MessageQueue messageQueue = null;   /** 线程内消息队列 */
    /**
     * Filled by processDataPacket and drained by this bucket's type-101 thread in receiveLoop;
     * null in the global bucket.
     */
    Queue<IoPacket> recvQueue = null;   /** 接收消息队列 */
    
    WorkerGroup() {
      super();
    }
    
  }
  
  private class ProcessorTask extends ThreadManager {
    
    @Override
    protected int handleMessage(Thread thread, int taskType, Object param, long index) {
      // Routes each worker's task type to its loop. The worker's index is the bucket number that
      // was passed to startWorker in initialize.
      return dispatch(thread, taskType, param, index);
    }
    
    @Override
    protected boolean isInterruptible(int taskType) {
      // 工作线程(102)不可中断
      return taskType != 102;
    }
    
  }
  
  /** 按类型分拣UDP接收到的数据包 */
  public void handleRecvFrom(IOError error, IOSession sender,
      byte[] buffer, int length, SocketAddress from) {
    // After stop, late datagrams are dropped before any bucket is touched.
    if (!running) {
      return;
    }
    // Read as unsigned so that the tags 162, 163 and 255 compare correctly against a signed Java
    // byte.
    UnsignedByte type = new UnsignedByte(buffer[0]);
    if (type.getUnsignedValue() == 162) {
      // Ping requests carry no session id; the receiving UDP socket's "SessionID" attribute
      // selects the accepting GroupSession instead.
      int sessionID = (Integer)sender.getAttribute("SessionID");
      processPingRequest(sessionID, sender, buffer, length, from);
      return;
    } else if (type.getUnsignedValue() == 163) {
      System.out.println("IORudpSession.UDP_T_PING_RESPONSE");
      // A ping response must be exactly 12 bytes long, and its session id sits at offset 6.
      if (length != 12) {
        return;  // 包长度非法
      }
      int sessionID = SerialBuffer.readInt(buffer, 6);
      processPingResponse(sessionID, sender, buffer, length, from);
      return;
    } else if (type.getUnsignedValue() == 255) {
      if (length < 6) {
        return;
      } else {
        // For tag 255, the two bytes at offset 4 give the PDU type; 259 and 260 are handled here,
        // and any other value falls through to the session lookup below.
        int pduType = SerialBuffer.readUnsignedShort(buffer, 4);
        if (pduType == 259) {
          int sessionID = (Integer)sender.getAttribute("SessionID");
          processConnectRequest(sessionID, sender, buffer, length, from);
          return;
        } else if (pduType == 260) {
          System.out.println("IORudpSession.PDU_CONNECT_RESPONSE");
          // The header starts after the tag byte. The first int after the header is taken as the
          // local session id, which needs at least 16 bytes left over.
          SerialBuffer b = new SerialBuffer(buffer, 1, length - 1, true);
          PacketHeader h = new PacketHeader ();
          if (!RudpSession.decodeHeader(b, h)) {
            return;
          }
          if (b.getRemaining() < 16) {
            return;
          }
          int sessionID = b.readInt();
          processDataPacket(sessionID, sender, buffer, length, from);
          return;
        }
      }
    } else {
      return;
    }
    // When the byte at offset 8 reads false, the packet is addressed by its 32-byte session key
    // and not by an id, so the session has to be found by a search.
    if (!SerialBuffer.readBoolean(buffer, 8)) {
      SerialBuffer b = new SerialBuffer(buffer, 1, length - 1, true);
      PacketHeader h = new PacketHeader ();
      if (!RudpSession .decodeHeader(b, h)) {
        return;
      }
      final String searchKey = IdCodec.encode(h.sessionKey);
      boolean found = false;
      int foundId = 0;
      // The search checks one bucket at a time and locks only that bucket. It skips RudpClients
      // with isClient set and any in state -1, and it stops at the first key that matches. The
      // lock is released before processDataPacket runs.
      for (int i = 0; i < buckets.length; ++i) {
        WorkerGroup g = (WorkerGroup)buckets[i];
        g.lock.lock();
        try {
          for (Map.Entry<Integer, AbstractSession> entry : g.sessions.entrySet()) {
            RudpSession s = (RudpSession) entry.getValue();
            if (s instanceof RudpClient) {
              RudpClient c = (RudpClient) s;
              if (c.isClient || c.state == -1)
                continue;
              if (c.sessionKey.equals(searchKey)) {
                found = true;
                foundId = s.getSessionId();
                break;
              }
            }
          }
        } finally {
          g.lock.unlock();
        }
        if (found) {
          break;
        }
      }
      if (found) {
        processDataPacket(foundId, sender, buffer, length, from);
      }
      return;
    }
    // An id-addressed packet needs at least 17 bytes, with the session id at offset 13.
    if (length < 17) {
      return;
    } else {
      int sessionID = SerialBuffer.readInt(buffer, 13);
      processDataPacket(sessionID, sender, buffer, length, from);
    }
  }

  public boolean initialize(int maxThreads, IOService service, TaskScheduler timer) {
    if (running) {
      return false;
    }
    running = true;
    this.service = service;
    this.timer = timer;
    // Allocates maxThreads + 1 buckets: maxThreads = 4 gives buckets 0 to 3 with queues and three
    // threads each, plus bucket 4 as the global group.
    this.buckets = new WorkerGroup[maxThreads + 1];
    this.timerWheel.setListener(eventHandler);
    this.timerWheel.start();
    for (int i = 0; i < buckets.length; ++i) {
      buckets[i] = new WorkerGroup();
      // The last bucket gets no queues or threads, because only accept-side GroupSessions are
      // placed in it.
      if (i < buckets.length - 1) {
        ((WorkerGroup)buckets[i]).messageQueue = new MessageQueue();
        ((WorkerGroup)buckets[i]).recvQueue = new ConcurrentLinkedQueue<IoPacket>();
        taskRunner.startWorker(101, "IORudpService:THREAD_RECVDATA_PROCESS", null, i);
        taskRunner.startWorker(100, "IORudpService:THREAD_SENDDATA_PROCESS", null, i);
        taskRunner.startWorker(102, "IORudpService:THREAD_WORK", null,i);
      }
    }
    return true;
  }

  @Override
  public void stop() {
    if (!running) {
      return;
    }
    running = false;
    // Stops the timer wheel first, and only then wakes and stops the workers.
    timerWheel.stop();
    for (int i = 0; i < buckets.length; ++i) {
      WorkerGroup g = (WorkerGroup)buckets[i];
      // 最后一组是全局组，不带消息队列
      if (i < buckets.length - 1) {
        // 结束所有工作线程
        g.messageQueue.quit(taskRunner.countWorkers(102));
      }
    }
    taskRunner.stopAll();
    for (int i = 0; i < buckets.length; ++i) {
      WorkerGroup g = (WorkerGroup)buckets[i];
      g.lock.lock();
      try {
        for (Map.Entry<Integer, AbstractSession> entry : g.sessions.entrySet()) {
          AbstractSession s = entry.getValue();
          // The flag is cleared before close, so that dispatchEvents stops delivering callbacks
          // for this session.
          s.closing = false;
          s.close();
        }
        g.sessions.clear();
        if (i < buckets.length - 1) {
          g.recvQueue.clear();
        }
      } finally {
        g.lock.unlock();
      }
    }
    if (udpSession != null) {
      AbstractSession s = (AbstractSession) udpSession;
      s.getEngine().closeSession(udpSession);
      udpSession = null;
    }
  }

  @Override
  public boolean start(int msForUdpSessionTimeout, boolean packetChecksum, int msForPacketTimeout) {
    // Always fails; this engine is started through initialize.
    return false;
  }

  @Override
  public IOSession createSession(IOSessionType type, String address, int port, Handler2 handler, int flags) {
    if (!running) {
      return null;
    }
    if (type == IOSessionType.IST_RUDP) {
      // The shared UDP socket is created on first use and reused afterwards. Timer 1 on it is
      // cancelled.
      if (udpSession == null) {
        udpSession = service.createSession(IOSessionType.IST_UDP, null, 0, receiveHandler, flags);
        if (udpSession != null) {
          udpSession.cancelTimer(1);
        }
      }
      if (udpSession == null) {
        return null;
      }
      // Outgoing sessions go to a bucket picked by findLeastLoadedSlot, where -1 means none was
      // found. getSlotIndex must later map the new id back to bucketId, or lookups will miss the
      // session.
      int bucketId = findLeastLoadedSlot(0, buckets.length - 1);
      if (bucketId == -1) {
        return null;
      }
      int sessionId = nextSessionId(type .ordinal(), bucketId);
      System.out.println("session id:" + sessionId);
      RudpClient s = new RudpClient(this, sessionId, handler, udpSession, false);
      s.protocolFlags = (short)flags;
      WorkerGroup g = (WorkerGroup)buckets[bucketId];
      g.lock.lock();
      try {
        g.sessions.put(s.getSessionId(), s);
        // closing = true marks the session as able to receive handler callbacks; dispatchEvents
        // checks it before every delivery.
        s.closing = true;
      } finally {
        g.lock.unlock();
      }
      return s;
    } else if (type == IOSessionType.IST_ACCEPT_RUDP) {
      // Accept sessions always go into the global (last) bucket, and each one opens its own UDP
      // socket on address:port.
      int bucketId = buckets.length - 1;
      if (bucketId == -1) {
        return null;
      }
      int sessionId = nextSessionId(type .ordinal(), bucketId);
      System.out.println("session id:" + sessionId);
      IOSession[] ss = new IOSession[1];
      ss[0] = service.createSession(IOSessionType.IST_UDP, address,
          port, receiveHandler, flags);
      if (ss[0] == null) {
        return null;
      }
      ss[0].cancelTimer(1);
      GroupSession s = new GroupSession(this, sessionId, handler, ss);
      WorkerGroup g = (WorkerGroup)buckets[bucketId];
      g.lock.lock();
      try {
        g.sessions.put(s.getSessionId(), s);
        s.closing = true;
      } finally {
        g.lock.unlock();
      }
      return s;
    }
    return null;
  }

  @Override
  public void closeSession(IOSession session) {
    if (!running) {
      return;
    }
    if (session == null) {
      return;
    }
    if (!(session instanceof RudpSession)) {
      return;
    }
    RudpSession s = (RudpSession) session;
    // The session is removed, its timers are cancelled, it is closed and set to state -1, all
    // under its bucket lock. A second call finds no entry and changes nothing.
    WorkerGroup g = (WorkerGroup)buckets[getSlotIndex(s.getSessionId())];
    g.lock.lock();
    try {
      if (g.sessions.containsKey(s .getSessionId())) {
        timer.cancelMatching(s.getSessionId(), false);
        g.sessions.remove(s.getSessionId());
        s.close();
        s.closing = false;
        s.state = -1;
      }
    } finally {
      g.lock.unlock();
    }
    // For a session created by an accept, its key is also removed from the owning GroupSession.
    // That happens under the group's bucket lock, taken only after the session's own lock is
    // released.
    if (s instanceof RudpClient) {
      RudpClient c = (RudpClient) s;
      if (c.isClient) {
        Assertions.assertTrue(c.dispatcher != null);
        g = (WorkerGroup)buckets[getSlotIndex(c.dispatcher.getSessionId())];
        g.lock.lock();
        try {
          c.dispatcher.removeSession(c, c.channel);
        } finally {
          g.lock.unlock();
        }
      }
    }
  }

  @Override
  public IOSession getSession(int sessionId) {
    if (!running) {
      return null;
    }
    SessionBucket g = buckets[getSlotIndex(sessionId)];
    g.lock.lock();
    try {
      return g.sessions.get(sessionId);
    } finally {
      g.lock.unlock();
    }
  }

  @Override
  boolean doConnect(SessionBucket bucket, AbstractSession session, SocketAddress addr) {
    if (session == null) {
      return false;
    }
    if (!(session instanceof RudpClient)) {
      return false;
    }
    RudpClient s = (RudpClient) session;
    // Only a session in state -1 can connect. It moves to state 0 with a 60000 ms limit; totalSent
    // marks when the connect started and totalReceived marks the last heartbeat, and receiveLoop
    // uses both.
    if (s.state == -1) {
      s.state = 0;
      s.localTimeout = 60000; // 60秒无应答则认为连接失败
      s.remoteAddress = addr;
      s.totalSent = s.totalReceived = System.currentTimeMillis();
      s.sendHeartbeat();
      return true;
    }
    return false;
  }

  @Override
  boolean doCancelTimer(int intervalId, int timerId) {
    if (!running) {
      return false;
    }
    SessionBucket g = buckets[getSlotIndex(intervalId)];
    g.lock.lock();
    try {
      AbstractSession s = g.sessions.get(intervalId);
      if (s == null) {
        return false;
      } else {
        if (s.state != 3) {
          return false;
        }
      }
    } finally {
      g.lock.unlock();
    }
    return true;
  }

  /** 此接口并非用于发送数据，使用应当报错 */
  @Override
  boolean doSend(SessionBucket bucket, AbstractSession session, byte[] buffer,
      int offset, int count) {
    Assertions.assertFalse(true);
    return false;
  }

  /** 此接口并非用于发送数据，使用应当报错 */
  @Override
  int doSendRaw(SessionBucket bucket, AbstractSession session, SocketAddress addr,
      byte[] buffer, int offset, int count) {
    Assertions.assertFalse(true);
    return -1;
  }

  @Override
  boolean doPost(SessionBucket bucket, AbstractSession session, int type,
      byte[] buffer, int offset, int count, boolean unicastOrMulticast) {
    if (session == null) {
      return false;
    }
    if (!(session instanceof RudpClient)) {
      return false;
    }
    RudpClient s = (RudpClient) session;
    // Data is accepted only from a RudpClient in the connected state 3.
    if (s.state != 3) {
      return false;
    }
    return s.sendPayload(type, buffer, offset, count, unicastOrMulticast);
  }

  public int dispatch(Thread worker, int type, Object param, long index) {
    // Type 101 is the receive thread, 100 the keep-alive thread and 102 the event work thread; any
    // other type returns 0 at once.
    if (type == 101) {
      return receiveLoop(worker, param, index);
    } else if (type == 100) {
      return keepAliveLoop(worker, param, index);
    } else if (type == 102) {
      return dispatchEvents(worker, param, index);
    }
    return 0;
  }

  private void processPingRequest(int sessionId, IOSession sender,
      byte[] buffer, int length, SocketAddress from) {
    System.out.println("processPingRequest" + from);
    WorkerGroup g = (WorkerGroup)buckets[getSlotIndex(sessionId)];
    g.lock.lock();
    try {
      AbstractSession ss = g.sessions.get(sessionId);
      // A ping is answered only when an open GroupSession owns the receiving socket.
      if (ss == null || ss.state != 3) {
        return;
      }
      Assertions.assertTrue(ss instanceof GroupSession);
      GroupSession s = (GroupSession) ss;
      ExpandableBuffer b = new ExpandableBuffer();
      b.allocateDefault();
      // The caller's buffer is changed in place: the tag becomes 163, and the whole packet is
      // echoed back with the group's local port added at the end.
      buffer[0] = (byte) 163;
      b.writeBytes(buffer, 0, length);
      b.writeTruncatedShort(s.getLocalPort());
      sender.sendTo(from, b.getBuffer(), b.getOffset(), b.getPosition());
    } finally {
      g.lock.unlock();
    }
  }

  private void processPingResponse(int sessionId, IOSession sender,
      byte[] buffer, int length, SocketAddress from) {
    WorkerGroup g = (WorkerGroup)buckets[getSlotIndex(sessionId)];
    g.lock.lock();
    try {
      AbstractSession ss = g.sessions.get(sessionId);
      // A ping response is used only by an outgoing RudpClient that is still connecting (state 0).
      if (ss == null || ss.state != 0) {
        return;
      }
      Assertions.assertTrue(ss instanceof RudpClient);
      RudpClient s = (RudpClient) ss;
      Assertions.assertFalse(s.isClient);
      s.handleDatagram(sender, buffer, length, from);
    } finally {
      g.lock.unlock();
    }
  }

  private void processConnectRequest(int sessionId, IOSession sender,
      byte[] buffer, int length, SocketAddress from) {
    System.out.println("processConnectRequest" + from);
    WorkerGroup g = (WorkerGroup)buckets[getSlotIndex(sessionId)];
    g.lock.lock();
    try {
      AbstractSession ss = g.sessions.get(sessionId);
      if (ss == null || ss.state != 3) {
        return;
      }
      GroupSession s = (GroupSession) ss;
      SerialBuffer b = new SerialBuffer(buffer, 1, length - 1, true);
      PacketHeader h = new PacketHeader();
      if (!RudpSession.decodeHeader(b, h)) {
        return;
      }
      // The length field in the header must equal the datagram's length, or the request is
      // dropped.
      if (h.length != length) {
        return;
      }
      Assertions.assertTrue(!h.hasIds);
      Assertions.assertTrue(h.version == 1);
      // Needs 20 more bytes: a 4-byte peer id, two shorts, a long and an unsigned int (4 + 2 + 2 +
      // 8 + 4).
      if (b.getRemaining() < 20) {
        return;
      }
      int peerSessionId = b.readInt();
      // 跳过其余握手字段
      b.readUnsignedShort();
      b.readUnsignedShort();
      b.readLong();
      b.readUnsignedInt();
      String key = IdCodec.encode(h.sessionKey);
      // The new accepted RudpClient is placed in the least-loaded bucket and starts in state 3.
      int bucketId = findLeastLoadedSlot(0, buckets.length - 1);
      if (bucketId == -1) {
        return;
      } else {
        int sid = nextSessionId(IOSessionType.IST_RUDP.ordinal(), bucketId);
        RudpClient c = new RudpClient(this, sid, s.getHandler(),sender, true);
        c.dispatcher = s;
        c.peerSessionId = peerSessionId;
        c.sessionKey = key;
        c.remoteAddress = from;
        // If the group refuses the key, the request is dropped before the client is registered
        // anywhere.
        if (!s.tryAddKey(c, sender, key)) {
          return;
        }
        WorkerGroup cg = (WorkerGroup)buckets[bucketId];
        // The group's bucket lock is still held while this bucket lock is taken, so the group lock
        // is always taken first.
        cg.lock.lock();
        try {
          c.state = 3;
          c.closing = true;
          cg.sessions.put(sid, c);
          // Echoes the request's type, timestamp, payload length and key back in the handshake,
          // and then queues the onAccept event (what = 3).
          c.sendHandshake(h.type, h.timestamp, h.payloadLength,h.sessionKey);
          Pair2<GroupSession, RudpClient> pair = new Pair2<GroupSession, RudpClient>(
              s, c);
          cg.messageQueue.post(3, pair, 0);
        } finally {
          cg.lock.unlock();
        }
      }
    } finally {
      g.lock .unlock();
    }
  }

  private void processDataPacket(int sessionId, IOSession sender,
      byte[] buffer, int length, SocketAddress from) {
    WorkerGroup g = (WorkerGroup)buckets[getSlotIndex(sessionId)];
    int pduType = SerialBuffer.readUnsignedShort(buffer, 4);
    // PDU types 256 and 260 always go through recvQueue. Other packets are decoded, and those of
    // header type 6 skip the queue.
    if (pduType != 256 && pduType != 260) {
      SerialBuffer b = new SerialBuffer(buffer, 1, length - 1, true);
      PacketHeader h = new PacketHeader ();
      if (!RudpSession.decodeHeader(b, h)) {
        return;
      }
      // A type-6 packet must match the datagram length, carry ids and hold its whole payload. Its
      // payload goes straight to the handler as message 2, with the header's seq as the argument.
      if (h.type == 6) {
        if (h.length != length) {
          return;
        }
        if (!h.hasIds) {
          return;
        }
        if (h.payloadLength < 0 || b.getRemaining() < h.payloadLength) {
          return;
        }
        byte[] data = new byte[h.payloadLength];
        b.readBytes(data, 0, h.payloadLength);
        g.lock.lock();
        try {
          RudpClient s = (RudpClient)g.sessions.get(sessionId);
          if (s == null || s.state != 3) {
            return;
          }
          s.lastRecvTime = System.currentTimeMillis();
          Pair2<RudpClient, byte[]> pair = new Pair2<RudpClient, byte[]>(s,
              data);
          g.messageQueue.post(2, pair, h.seq);
        } finally {
          g.lock.unlock();
        }
        return;
      }
    }
    // The datagram is copied so the queued packet no longer depends on the caller's buffer.
    // receiveLoop later gives it to the session by sessionId.
    IoPacket recv = new IoPacket();
    recv.sessionId = sessionId;
    recv.sender = sender;
    recv.address = (InetSocketAddress) from;
    recv.data = new byte[length];
    System.arraycopy(buffer, 0, recv.data, 0, length);
    g.recvQueue.offer(recv);
  }
  
  public void markConnected(RudpClient c) {
    WorkerGroup g = (WorkerGroup)buckets[getSlotIndex(c.getSessionId())];
    // Only the 2 to 3 step queues onConnect(SUCCESS). A call in any other state does nothing.
    if (c.state == 2) {
      c.state = 3;
      g.messageQueue.post(5, c, 0);
    }
  }
  
  /**
   * The caller should hold the bucket lock. States 0 and 2 become onConnect(TIMEOUT) (arg 0) and
   * state 3 becomes onError(FAIL) (arg 1). The session always ends in state -1, so it is reported
   * only once.
   */
  public void abortSession(RudpClient c) {
    WorkerGroup g = (WorkerGroup)buckets[getSlotIndex(c.getSessionId())];
    if (c.state == 0) {
      g.messageQueue.post(4, c, 0);
    }
    if (c.state == 2) {
      g.messageQueue.post(4, c, 0);
    } else if (c.state == 3) {
      g.messageQueue.post(4, c, 1);
    }
    c.state = -1;
  }
  
  /**
   * Queues data for delivery through the handler's onRecv on the work thread, with hint passed as
   * the argument.
   */
  public void sendData(RudpClient c, int hint, byte[] buffer) {
    WorkerGroup g = (WorkerGroup)buckets[getSlotIndex(c.getSessionId())];
    Pair2<RudpClient, byte[]> p = new Pair2<RudpClient, byte[]>(c, buffer);
    g.messageQueue.post(2, p, hint);
  }

  private int keepAliveLoop(Thread t, Object param, long index) {
    // 定时检查Client状态
    WorkerGroup g = (WorkerGroup)buckets[(int)index];
    // Every 100 ms it checks isAlive on each session that is not idle, and stops when running
    // turns false or the thread is interrupted.
    for (;;) {
      if (running) {
        g.lock.lock();
        try {
          for (Map.Entry<Integer, AbstractSession> entry : g.sessions.entrySet()) {
            RudpClient s = (RudpClient) entry.getValue();
            if (s.state != -1 && !s.isAlive()) {
              abortSession(s);
            }
          }
        } finally {
          g.lock.unlock();
        }
      } else {
        break;
      }
      try {
        Thread.sleep(100);
      } catch (InterruptedException e) {
        break;
      }
    }
    return 0;
  }
  
  /** 接收消息进行分拣和处理 */
  private int receiveLoop(Thread t, Object param, long index) {
    WorkerGroup g = (WorkerGroup)buckets[(int)index];
    long ticks = 0;
    for (;;) {
      if (running) {
        // Drains the queue completely. Each packet is handled under the bucket lock, and the
        // continue statements still run the finally block, which unlocks.
        while (running) {
          IoPacket recv = g.recvQueue.poll();
          if (recv == null) {
            break;
          }
          g.lock.lock();
          try {
            RudpClient s = (RudpClient) g.sessions.get(recv.sessionId);
            // Packets for sessions that are missing or idle are dropped; a false result from
            // handleReceive aborts the session.
            if (s == null || s.state == -1) {
              continue;
            }
            s.lastRecvTime = System.currentTimeMillis();
            recv.session = s;
            if (!s.handleReceive(recv)) {
              abortSession(s);
              continue;
            }
          } finally {
            g.lock.unlock();
          }
        }
      } else {
        break;
      }
      // ticks goes up once per loop, and each loop sleeps 1 ms, so the state check runs on ticks
      // 0, 300, 600 and so on, about every 300 ms or more.
      if (ticks % 300 == 0) {
        // 定时检查Client状态
        g.lock.lock();
        try {
          Iterator<Map.Entry<Integer, AbstractSession>> iter = g.sessions
              .entrySet().iterator();
          while (iter.hasNext()) {
            if (!running) {
              break;
            }
            Map.Entry<Integer, AbstractSession> entry = iter.next();
            RudpClient s = (RudpClient) entry.getValue();
            if (s.state == 3) {
              if (!s.isConnected()) {
                abortSession(s);
              }
            } else if (s.state == 0) {
              long currentTicks = System.currentTimeMillis();
              // A session still connecting is aborted once the time since doConnect passes
              // localTimeout. Otherwise a heartbeat goes out when more than 300 ms have passed
              // since the last one.
              if (currentTicks - s.totalSent > s.localTimeout) {
                abortSession(s);
              } else if (currentTicks - s.totalReceived > 300) {
                s.totalReceived = currentTicks;
                // 每300ms发送一次心跳包
                s.sendHeartbeat();
              }
            }
          }
        } finally {
          g.lock.unlock();
        }
      }
      ++ticks;
      try {
        Thread.sleep(1);
      } catch (InterruptedException e) {
        break;
      }
    }
    return 0;
  }

  private int dispatchEvents(Thread t, Object param, long index) {
    WorkerGroup g = (WorkerGroup)buckets[(int)index];
    Message2 msg = new Message2();
    for (;;) {
      // The single Message2 is refilled on each take. A false result means the queue was quit by
      // stop.
      if (g.messageQueue.take(msg)) {
        if (msg.what == 2) {
          @SuppressWarnings("unchecked")
          Pair2<RudpClient, byte[]> p = (Pair2<RudpClient, byte[]>)msg.obj;
          RudpClient s = p.getFirst();
          byte[] data = p.getSecond();
          if (s.closing) {
            // The message argument (a seq or hint) becomes the onRecv int argument.
            s.handler.onRecv(IOError.SUCCESS, s, (int)msg.arg, data,
                data.length);
          }
        } else if (msg.what == 3) {
          @SuppressWarnings("unchecked")
          Pair2<GroupSession, RudpClient> p = (Pair2<GroupSession, RudpClient>) msg.obj;
          GroupSession g1 = p.getFirst();
          RudpClient c = p.getSecond();
          if (g1.closing) {
            g1.handler.onAccept(IOError.SUCCESS, c, g1);
          }
        } else if (msg.what == 4) {
          RudpClient c = (RudpClient) msg.obj;
          if (c.closing) {
            if (msg.arg == 0) {
              c.handler.onConnect(IOError.TIMEOUT, c);
            } else {
              c.handler.onError(IOError.FAIL, c);
            }
          }
        } else if (msg.what == 5) {
          RudpClient c = (RudpClient) msg.obj;
          if (c.closing) {
            c.handler.onConnect(IOError.SUCCESS, c);
          }
        } else if (msg.what == 6) {
          RudpClient c = (RudpClient) msg.obj;
          if (c.closing) {
            c.handler.onClosed(IOError.SUCCESS, c);
          }
        }
      } else {
        break;
      }
    }
    return 0;
  }

}
