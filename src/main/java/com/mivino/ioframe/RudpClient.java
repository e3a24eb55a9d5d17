/*
 * Implements one endpoint of a reliable-UDP session over a shared IOSession channel. Outgoing
 * payloads either go out at once as one unsequenced datagram or are split into 512-byte sequenced
 * fragments and queued; flushSendQueue sends and retransmits them within a window and reports -1
 * when a packet stays unacknowledged longer than peerTimeout. Incoming datagrams enter through
 * handleReceive, which dispatches on the cmd field to connect-response, ack or data handling. Data
 * is stored by sequence in recvState.recvBuffer and handed to the service in order by isConnected,
 * which also reassembles fragment groups. Each sequenced arrival feeds updateReceiveWindow, whose
 * contiguous edge and aged out-of-order list buildAckInfo and sendAck turn into acks. Returning
 * acks are decoded by handleAck, and removeAckedPackets drops the covered queue entries, updates
 * RTT figures and flushes again.
 */
package com.mivino.ioframe;

import com.mivino.lang.ExpandableBuffer;
import com.mivino.lang.SerialBuffer;
import com.mivino.lang.UnsignedByte;
import com.mivino.util.Assertions;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Arrays;
import java.util.ListIterator;
import java.util.UUID;

/**
 * Every method works on two shared records: sendState for the outgoing queue, window and RTT
 * figures, and recvState for the reorder buffer, delivery edge and ack history.
 */
final class RudpClient extends RudpSession {
  final IOSession channel;
  
  /**
   * Carries one ack between the wire and the queue: ackSeq is the cumulative position, followed by
   * either an explicit list of up to 17 later sequences or a base sequence with a 68-byte
   * (544-bit) bitmap of offsets from it.
   */
  class AckInfo {
    /**
     * 0xFFFFFFFF means no ack position; sendAck then writes no list or bitmap, and
     * removeAckedPackets removes only the packet named by the header's package id.
     */
    long ackSeq = 4294967295L;
    boolean useBitmap = false;
    long baseSeq = 0L;
    int bitmapLength = 0;
    int listCount = 0;
    long[] seqList = new long[17];
    byte[] bitmap = new byte[68];
  }
  
  /**
   * Outgoing side: the queue of PacketHeaders in append order, the lastSlot cursor, window and
   * in-flight counters and RTT estimates, all changed by sendPayload, flushSendQueue and
   * removeAckedPackets.
   */
  final com.mivino.ioframe.RudpSession.RetransmitConfig sendState = new com.mivino.ioframe.RudpSession.RetransmitConfig();
  /**
   * Incoming side: recvBuffer maps seq to packets awaiting in-order delivery, recvWindowEnd is the
   * last seq delivered, highestSeq is the end of the contiguous run seen, and ackBitmap/ackCount
   * hold the out-of-order history.
   */
  final com.mivino.ioframe.RudpSession.SessionState recvState = new com.mivino.ioframe.RudpSession.SessionState();
  GroupSession dispatcher = null;
  /**
   * Destination of every datagram this class sends; handleDatagram casts it to InetSocketAddress,
   * so it must already hold one when such a datagram arrives.
   */
  SocketAddress remoteAddress = null;
  long localTimeout = 18000L;
  long totalSent = 0L;
  long totalReceived = 0L;
  /**
   * In milliseconds; flushSendQueue treats a packet unacked this long after its first send as lost
   * and caps the retry delay at one eighth of it; handleConnectResponse overwrites it with the
   * peer's value.
   */
  long peerTimeout = 18000L;
  /**
   * Zero until handleConnectResponse reads it; handleAck skips its session check while it is zero.
   */
  int peerSessionId = 0;
  short protocolFlags = 0;
  boolean isClient = false;
  /**
   * 32 lowercase hex characters (a UUID without its four dashes), which sendLoginRequest sends as
   * 32 ASCII bytes in place of the session ids.
   */
  String sessionKey = UUID.randomUUID().toString().replace("-", "");
  
  public RudpClient(AbstractIoEngine engine, int sessionId, Handler2 handler, IOSession channel, boolean isClient) {
    super(engine, sessionId, handler);
    this.channel = channel;
    this.isClient = isClient;
    
  }
  
  /**
   * Unordered data goes out at once as one unsequenced datagram, and the result reports whether
   * sendTo succeeded; ordered data is only queued as fragments with consecutive sequence numbers
   * and sent later by flushSendQueue, so true there means queued, not delivered.
   */
  public boolean sendPayload(int cmd, byte[] data, int offset, int length, boolean ordered) {
    int i;
  	if (!ordered) {
        // 直接发送,不需要排序,不需要分片
        if (length+64 >= 2048)
        {
            // Refuses payloads that would not leave 64 bytes of header room below 2048: length
            // 1983 passes, 1984 does not.
            return false;
        }
        
        ExpandableBuffer writer = new ExpandableBuffer();
        
        writer.allocateDefault();
        writer.writeShortAsByte((short)0xff);           // rudp marker
        // Placeholder for the two-byte total length, patched at offset 1 once the whole datagram
        // is written.
        writer.writeTruncatedShort(0);                  // package total length, unknow here
        writer.writeBoolean(false);        // Don't require ack
        writer.writeTruncatedShort(cmd);                // cmd
        writer.writeTruncatedShort(length);             // payload length
        writer.writeBoolean(true);                 // has session number
        writer.writeInt(this.sessionId);                // source session field
        writer.writeInt(this.peerSessionId);            // destination session field
        // A package id of 0xFFFFFFFF marks the datagram as unsequenced; buildAckInfo returns null
        // for that id, so no ack is generated for it.
        writer.writeLongAsInt(0xFFFFFFFFL);             // no package id
        // A fixed flags word followed by a fragment count of 1, in the same field order
        // flushSendQueue writes.
        writer.writeInt(6);
        writer.writeTruncatedShort(1);
        
        
        // write payload
        if (length > 0)
        {
            writer.writeBytes(data, offset, length);
        }
        
        // Writes the final size into the two bytes right after the marker.
        SerialBuffer.putTruncatedShort(writer.getBuffer(), writer.getOffset()+1, writer.getPosition()); // set package length
        this.lastSendTime = System.currentTimeMillis();
        
        return this.channel.sendTo(this.remoteAddress, writer.getBuffer(), writer.getOffset(), writer.getPosition()) != -1;
    } else {
      // 需要排序可靠传输的，需要分片
      int totalFragment = length%512 == 0 ? length/512 : length/512+1;
      
      // totalFragment is a ceiling division: 1300 bytes give 3 fragments of 512, 512 and 276;
      // length 0 gives no fragments, so nothing is queued but true is still returned.
      for (i = 0; i < totalFragment; i++ ) {
        PacketHeader pkt = new PacketHeader();
        
        pkt.fragmented = true;                                  // session ids follow instead of the session key
        pkt.sessionId = this.sessionId;                              // source session field
        pkt.peerSessionId = this.peerSessionId;                          // destination session field
        // The start flag goes only on the first fragment and the end flag only on the last; a
        // single fragment carries both.
        pkt.bitFlags = setBit(pkt.bitFlags, 1, true);   // set continuous flag
        pkt.bitFlags = setBit(pkt.bitFlags, 2, (i == 0));     // set start flag
        pkt.bitFlags = setBit(pkt.bitFlags, 3, (i == totalFragment - 1));      // set end flag
        pkt.ackRequired = false;
        pkt.cmd = cmd;                                     // cmd
        pkt.fragCount = totalFragment;                     // fragment count
        // Each fragment takes its own sequence number, so a group occupies consecutive seqs that
        // isConnected later collects and joins.
        pkt.seq = this.nextSequenceNumber();         // package seq number
        if (i == totalFragment - 1) // last fragment
        {
            // The last fragment holds the remainder, length - i*512, for example 276 for i = 2 of
            // a 1300-byte payload.
            pkt.payload = new byte[length - i*512];
        }
        else
        {
            pkt.payload = new byte[512];
        }
        
        System.arraycopy(data, i*512+offset, pkt.payload, 0, pkt.payload.length); // copy payload
        
        // Only queued here; nothing goes out until flushSendQueue runs, through isAlive or after
        // an incoming ack.
        this.sendState.sendQueue.addLast(pkt);
      }
      
      return true;
    }
  }
  
  // deliver every packet (or complete fragment group) that is next in sequence
  @Override
  boolean isConnected() {
    // hasReadyData counts buffered packets not yet delivered; it only bounds the loop, and each
    // delivered packet or fragment lowers it by one.
    int hasReadyData = this.recvState.recvBuffer.size();
    
    while (hasReadyData > 0)
    {
        // recvWindowEnd is the last seq handed on, so the next one to deliver is one above it.
        long expectingSeq = this.recvState.recvWindowEnd + 1;
        Assertions.assertTrue(expectingSeq <= 0xFFFFFF00L);
        
        PacketHeader pkt = this.recvState.recvBuffer.get(expectingSeq);
        if (pkt == null)
            break;
        
        int cmd = pkt.cmd;
        int fragmentCount = pkt.fragCount;
        
        if (fragmentCount == 1)
        {
            // Sequences wrap after 0xFFFFFF00: setting the edge to 0xFE makes the next expected
            // seq 0xFF.
            if (expectingSeq == 0xFFFFFF00L) // if overflow
            {
                this.recvState.recvWindowEnd = 0xfe;
            }
            else
            {
                this.recvState.recvWindowEnd = expectingSeq;
            }
            --hasReadyData;
            this.recvState.recvBuffer.remove(expectingSeq);
            
            System.out.println("LOG_INFO processHasReadyData:cmd=" + cmd);
            
            this.getService().sendData(this, cmd, pkt.payload);
        }
        else
        {
            // gapStartTime marks when a fragment group first reached the head of the buffer; it is
            // cleared once the group completes.
            if (this.recvState.gapStartTime == 0)
            {
                this.recvState.gapStartTime = System.currentTimeMillis();
            }
            
            boolean bAllFragmentFound = true;
            long seq = 0;
            int totalLength = 0;
            
            for (int i = 0; i < fragmentCount; i++)
            {
                // Maps a seq past 0xFFFFFF00 back to the start of the range: 0xFFFFFF01 becomes
                // 0xFF and 0xFFFFFF02 becomes 0x100.
                seq = expectingSeq + i;
                if (seq > 0xFFFFFF00L) // overflow
                {
                    seq = seq - 0xFFFFFF00L - 1 + 0xFF;
                }
                pkt = this.recvState.recvBuffer.get(seq);
                if (pkt == null)
                {
                    bAllFragmentFound = false;
                    break;
                }
                // The summed sizes set the reassembly buffer length, for example 512+512+276 =
                // 1300.
                totalLength += pkt.payload.length;
            }
            if (bAllFragmentFound)
            {
                this.recvState.gapStartTime = 0;
                
                byte[] payload = new byte[totalLength];
                int position = 0;
                for (int i = 0; i < fragmentCount; i++)
                {
                    seq = expectingSeq + i;
                    if (seq > 0xFFFFFF00L) // overflow
                    {
                        seq = seq - 0xFFFFFF00L - 1 + 0xFF;
                    }
                    // Fragments leave the buffer only once all of them are present, so a partial
                    // group stays buffered and holds back every later seq.
                    pkt = this.recvState.recvBuffer.remove(seq);
                    System.arraycopy(pkt.payload, 0, payload, position, pkt.payload.length);
                    position += pkt.payload.length;
                    
                    --hasReadyData;
                }
                // seq now holds the group's last sequence, which becomes the new delivery edge
                // under the same wrap rule as the single-packet case.
                this.recvState.recvWindowEnd = (seq == 0xFFFFFF00L) ? 0xfe : seq;
                System.out.println("LOG_INFO processHasReadyData:cmd=" + cmd);
                
                this.getService().sendData(this, cmd, payload);
            }
            else
            {
                // A group still missing fragments 20 seconds or more after it reached the head
                // makes the method return false; otherwise delivery waits for the next call.
                if (this.recvState.gapStartTime != 0 && System.currentTimeMillis() - this.recvState.gapStartTime >= 20000L)
                {
                    return false;
                }
                break;
            }
        }
    }
    return true;
  }

  @Override
  boolean handleReceive(IoPacket packet) {
    // Every accepted datagram starts with the 0xFF marker; anything else trips the assertion and
    // is refused.
    UnsignedByte ub = new UnsignedByte(packet.data[0]);
    if (ub.getUnsignedValue() != 255) {
      Assertions.assertFalse(true);
      return false;
    }
    
    // Six bytes are the minimum needed to read the two-byte cmd at offset 4.
    if (packet.data.length < 6) {
      // too small data
      return false;
    }
    
    // 260 is the cmd sendHandshake queues and 256 (0x100) the cmd sendAck writes; every other
    // value is handled as data.
    int code = SerialBuffer.readUnsignedShort(packet.data, 4);
    
    switch (code) {
    	case 260:
    		 return this.handleConnectResponse(packet);
    	case 256:
    		 return this.handleAck(packet);
    	default:
    		return this.handleData(packet);
    }
  }
  
  
  /**
   * Sends a small datagram that is neither queued nor sequenced, so it is never retransmitted: the
   * byte 0xA2, the byte 0xFF, the channel's session id and this session's id.
   */
  public boolean sendHeartbeat() {
    ExpandableBuffer writer = new ExpandableBuffer();
    writer.allocateDefault();
    
    writer.writeShortAsByte((short)0xa2);
    writer.writeShortAsByte((short)0xff);
    writer.writeInt(this.channel.getSessionId());
    writer.writeInt(sessionId);
    this.lastSendTime = System.currentTimeMillis();
    
    return this.channel.sendTo(this.remoteAddress, writer.getBuffer(), writer.getOffset(), writer.getPosition()) != -1;
  }
  
  @Override
  boolean isAlive()
  {
      // Acts as the periodic send step; flushing returns -1 only when a queued packet has gone
      // unacknowledged longer than peerTimeout, which reports the session as dead.
      return this.flushSendQueue() != -1;
  }
  
  @Override
  void close()
  {
      // Drops unsent and unacknowledged packets and undelivered received data; counters and the
      // ack history in recvState are left as they are.
      this.sendState.sendQueue.clear();
      this.recvState.recvBuffer.clear();
  }

  @Override
  public SocketAddress getSocketAddress() {
    // Reports the shared channel's address, not remoteAddress.
    return this.channel.getSocketAddress();
  }

	public void sendHandshake(int cmd, long seq, int length, byte[] sessionKey) {
	    // Only the client side may send this handshake.
	    Assertions.assertTrue(this.isClient);
	    
	    PacketHeader pkt = new PacketHeader();
	    
	    pkt.fragmented = true;                                  // session ids follow instead of the session key
	    pkt.sessionId = this.getSessionId();              // source session field
	    pkt.peerSessionId = this.peerSessionId;                          // destination peerSessionId;
	    pkt.bitFlags = setBit(pkt.bitFlags, 1, true);   // set continuous flag;
	    pkt.bitFlags = setBit(pkt.bitFlags, 2, true);     // set start flag
	    pkt.bitFlags = setBit(pkt.bitFlags, 3, true);      // set end flag
	    pkt.ackRequired = false;
	    pkt.cmd = 260;                                             // cmd
	    pkt.fragCount = 1;                              // fragment count;
	    pkt.seq = this.nextSequenceNumber();
	    // A 16-byte payload of four 4-byte fields: the peer session id, this session id, the
	    // constant 2000 and peerTimeout; the receiving side's handleConnectResponse expects its
	    // own id first and the sender's id second.
	    pkt.payload = new byte[16];
	    
	    
	    SerialBuffer.putInt(pkt.payload, 0, this.peerSessionId);
	    SerialBuffer.putInt(pkt.payload, 4, this.getSessionId());
	    SerialBuffer.putInt(pkt.payload, 8, 2000);
	    SerialBuffer.putInt(pkt.payload, 12, (int)this.peerTimeout); // peer timeout;
	    sendState.sendQueue.addLast(pkt);
	    
	    // Moves the delivery edge up to the acknowledged seq, so it and everything before it count
	    // as delivered, and puts the contiguous-ack mark at the same point.
	    if (recvState.recvWindowEnd < seq)
	        recvState.recvWindowEnd = seq;
	    
	    recvState.highestSeq = recvState.recvWindowEnd;
	
	    // Acks as original cmd 259 with the session key instead of ids; the caller's cmd lands in
	    // the flags position, so buildAckInfo sends nothing unless bit 1 of it is set, and
	    // sessionKey must hold at least 32 bytes.
	    sendAck(259, cmd, seq, length, 1, false, sessionKey, false);
	}
  
  /** decodeHeader, with the fields under the names this class reads them by */
  private static boolean parseHeader(SerialBuffer reader, RudpHeader hdr) {
    // Decodes into a temporary PacketHeader; on failure hdr stays unfilled and every caller drops
    // the datagram.
    PacketHeader h = new PacketHeader();
    if (!decodeHeader(reader, h)) {
      return false;
    }
    hdr.length = h.length;
    // The narrowing cast keeps only the low 32 bits of h.seq.
    hdr.cmd = (int) h.seq;
    hdr.payloadLength = h.payloadLength;
    hdr.hasSession = h.hasIds;
    hdr.peerSessionId = h.srcId;
    hdr.payload = h.sessionKey;
    hdr.packetId = h.timestamp;
    hdr.flags = h.type;
    hdr.fragCount = h.version;
    return true;
  }

  private boolean handleConnectResponse(IoPacket packet) {
    System.out.println("processConnectResponse");
    
    // process connect_response
    SerialBuffer reader = new SerialBuffer(packet.data, 1, packet.data.length-1, true);
    
    // The reader starts past the 0xFF marker byte already checked by handleReceive.
    RudpHeader hdr = new RudpHeader();
    if (!parseHeader(reader, hdr))
      return false;

    // The header's length must equal the datagram size, so truncated or padded datagrams are
    // rejected.
    if (hdr.length != packet.data.length)
        return false;

    Assertions.assertTrue(hdr.fragCount == 1);

    // The body needs 16 bytes: this session's id, the peer's id, a skipped word and the peer's
    // timeout.
    if (reader.getRemaining() < 16) {
      return false;
    }

    int sessionId = reader.readInt();
    this.peerSessionId = reader.readInt();
    // The first id must be ours; the peer's id has already been stored before this check.
    Assertions.assertTrue(this.getSessionId() == sessionId);

    reader.readUnsignedInt(); // skipped
    // The unsigned read keeps a timeout above 2^31 positive; it becomes the loss timeout and retry
    // cap in flushSendQueue.
    this.peerTimeout = reader.readUnsignedInt();

    // Treats the response's package id as delivered, so later data is expected after it.
    if (this.recvState.recvWindowEnd < hdr.packetId)
        this.recvState.recvWindowEnd = hdr.packetId;
    this.recvState.highestSeq = this.recvState.recvWindowEnd;

    // send ack
    this.sendAck(hdr.cmd, hdr.flags, hdr.packetId, hdr.payloadLength, hdr.fragCount, true, null, false);
    // The ack above goes out with session ids because peerSessionId is now set; only after that is
    // the session reported connected to the service.
    this.getService().markConnected(this);
    return true;
  }
  
  /**
   * Builds the ack in the same header layout as data packets with cmd 0x100, then appends the
   * original cmd, the ack position and, when there is one, the list or bitmap; a null from
   * buildAckInfo means no ack is sent at all.
   */
  private void sendAck(int cmd, int flag, long packetId, int payloadLength, int fragCount, boolean hasSession, byte[] sessionKey, boolean duplicate)
  {
      AckInfo ackInfo = buildAckInfo(cmd, flag, packetId, duplicate);
      if (ackInfo == null)
          return;
      
      ExpandableBuffer writer = new ExpandableBuffer();
      
      writer.allocateDefault();
      writer.writeShortAsByte((short)0xff);           // rudp marker
      // Leaves room for the total length, filled in at offset 1 after the body is written.
      writer.skip(2);
      writer.writeBoolean(false);        // Don't require ack
      writer.writeTruncatedShort(0x100);              // cmd = ACK
      // Echoes the acknowledged packet's payload length, not the size of this ack's own body.
      writer.writeTruncatedShort(payloadLength);         // payload length
      writer.writeBoolean(hasSession);
      if (hasSession)
      {
          writer.writeInt(this.getSessionId());                 // source session field
          writer.writeInt(this.peerSessionId);             // destination session field
      }
      else
      {
          // Exactly 32 bytes are copied, the length of sessionKey's hex form, so the array passed
          // in must hold at least 32 bytes.
          writer.writeBytes(sessionKey, 0, 32);                 // session key
      }
      writer.writeLongAsInt(packetId);                    // package id
      writer.writeInt(flag);                              // flags
      writer.writeTruncatedShort(fragCount);                 // fragment count;
      writer.writeTruncatedShort(cmd);                    // original cmd
      writer.writeLongAsInt(ackInfo.ackSeq);                  // ack position
      // With ackSeq 0xFFFFFFFF (no batch due yet) the ack ends here, carrying only the header, the
      // original cmd and that marker.
      if (ackInfo.ackSeq != 0xFFFFFFFFL)
      {
          writer.writeBoolean(ackInfo.useBitmap);                // use bit map
          if (!ackInfo.useBitmap)
          {
              writer.writeTruncatedShort(ackInfo.listCount);             // sequence list count
              for (int i = 0; i < ackInfo.listCount; i++)
              {
                  writer.writeLongAsInt(ackInfo.seqList[i]);          // sequence list data
              }
          }
          else
          {
              writer.writeLongAsInt(ackInfo.baseSeq);         // base sequence
              // A zero base sequence is written with no count or bitmap; handleAck reads the same
              // shortcut.
              if (ackInfo.baseSeq != 0)
              {
                  writer.writeTruncatedShort(ackInfo.bitmapLength);      // bit map count
                  writer.writeBytes(ackInfo.bitmap, 0, ackInfo.bitmapLength); // bit map
              }
          }
      }
      
      SerialBuffer.putTruncatedShort(writer.getBuffer(), writer.getOffset()+1, writer.getPosition()); // set package length
      
      // Acks are not queued, so one whose send fails is not repeated by this side.
      this.channel.sendTo(this.remoteAddress, writer.getBuffer(), writer.getOffset(), writer.getPosition()); // send ack command
      
      this.lastSendTime = System.currentTimeMillis();
  }
  
  
  /**
   * Returns null when no ack may be sent: for acks themselves, for packets whose flags lack bit 1
   * and for unsequenced packets with id 0xFFFFFFFF; otherwise it returns an AckInfo, but fills in
   * the ack position only at a batching point.
   */
  private AckInfo buildAckInfo(int cmd, int flag, long packetId, boolean duplicate)
  {
      if (cmd == 0x100) // don't confirm ack
          return null;
      
      if (!testBit(flag, 1)) // don't need ack
          return null;
      
      // packet without sequence number
      if (packetId == 0xFFFFFFFFL)
          return null;
  
      AckInfo ackInfo = new AckInfo();
      
      // ackCounter counts every ackable packet, duplicates included, and drives the every-fourth
      // batching below.
      this.recvState.ackCounter += 1;
      
      if (!duplicate) // if not duplicate package, update locate record
      {
          updateReceiveWindow(packetId);
      }
      
      // A position is sent on every fourth ackable packet or once 400 ms have passed since the
      // last one; for example, with ackCounter 7 and the last ack 150 ms ago, the returned AckInfo
      // keeps ackSeq 0xFFFFFFFF.
      if ((this.recvState.ackCounter % 4) == 0 || System.currentTimeMillis() - this.recvState.lastAckTime >= 400L)
      {
          ackInfo.ackSeq = this.recvState.highestSeq;
          // A bitmap is used only for two or more out-of-order seqs; a single seq goes out as a
          // list.
          ackInfo.useBitmap = this.recvState.ackCount > 1;
          
          if (ackInfo.useBitmap)
          {
              long firstSeq = this.recvState.ackBitmap[0];
              long lastSeq = this.recvState.ackBitmap[this.recvState.ackCount-1];
              
              if (lastSeq <= firstSeq || (lastSeq - firstSeq) >= 543L) // beyond what the 68-byte bitmap can hold
              {
                  ackInfo.useBitmap = false;
              }
          }
          
          if (ackInfo.useBitmap)
              fillAckBitmap(ackInfo);
          else
          {
              // The list form copies the out-of-order sequences as stored, in ascending order,
              // which lets removeAckedPackets match them in one forward pass.
              ackInfo.listCount = this.recvState.ackCount;
              System.arraycopy(this.recvState.ackBitmap, 0, ackInfo.seqList, 0, this.recvState.ackCount);
          }
          
          // lastAckTime moves only when a full ack is built, so header-only acks do not push back
          // the 400 ms timer.
          this.recvState.lastAckTime = System.currentTimeMillis();
      }
      
      return ackInfo;
  }
  
  /**
   * Encodes the sorted out-of-order seqs as the first one (baseSeq) plus one bit per later seq at
   * offset seq - baseSeq - 1, most significant bit first.
   */
  private void fillAckBitmap(AckInfo ackInfo)
  {
      int ackCount = this.recvState.ackCount;
      long[] ackSeqs = this.recvState.ackBitmap;
      
      if (ackCount <= 1)
      {
          ackInfo.bitmapLength = 0;
          if (ackCount <= 0)
              ackInfo.baseSeq = 0;
          else
              ackInfo.baseSeq = ackSeqs[0];
          
          return;
      }
      
      ackInfo.baseSeq = ackSeqs[0];
      // Bytes needed for the span, rounded up: for seqs 100, 101 and 110 the span is 10, giving
      // (10+7)/8 = 2 bytes.
      ackInfo.bitmapLength = (int)((ackSeqs[ackCount-1] - ackSeqs[0] + 8 - 1) / 8);
      
      // Clears only the bytes that will be sent.
      Arrays.fill(ackInfo.bitmap, 0, ackInfo.bitmapLength, (byte)0);
      for (int i = 1; i < ackCount; i++)
      {
          // Worked through for base 100: seq 101 gives pos 0, so byte 0 bit 7 (0x80); seq 110
          // gives pos 9, so byte 1 bit 6 (0x40).
          int pos = (int)(ackSeqs[i] - ackSeqs[0]) - 1;
          int byteIndex = pos / 8;
          int bitIndex = 8 - pos % 8 - 1;
          
          ackInfo.bitmap[byteIndex] |= (1 << bitIndex);
      }
  }
  
  /**
   * Reverses fillAckBitmap into seqList: baseSeq first, then base + i*8 + (8 - bitIndex) for each
   * set bit, so byte 0 bit 7 yields base+1 and byte 1 bit 6 yields base+10.
   */
  private void decodeAckBitmap(AckInfo ackInfo)
  {
      ackInfo.listCount = 0;
      // A zero base or an empty bitmap leaves the list empty, so only the cumulative ackSeq takes
      // effect.
      if (ackInfo.baseSeq == 0 || ackInfo.bitmapLength == 0)
          return;
      
      ackInfo.seqList[ackInfo.listCount++] = ackInfo.baseSeq;
      
      for (int i = 0; i < ackInfo.bitmapLength; i++)
      {
          for (int bitIndex = 7; bitIndex >= 0; bitIndex--)
          {
              if (((ackInfo.bitmap[i] & (1 << bitIndex)) >>> bitIndex) == 1)
              {
                  // Stops at 17 entries; any further set bits are ignored.
                  if (ackInfo.listCount >= ackInfo.seqList.length)
                      return;
                  ackInfo.seqList[ackInfo.listCount++] = ackInfo.baseSeq + i * 8 + (8 - bitIndex);
              }
          }
      }
  }
  
  
  // update ack sequence history
  // ackBitmap holds the sequences from index 0 and their ages from index 17
  private void updateReceiveWindow(long seq)
  {
      // First pass: finds the first out-of-order entry older than 16; at most one such entry is
      // dropped per call.
      int index = 0;
      while(true)
      {
          if (index >= this.recvState.ackCount)
              break;
          // 16+index+1 is the age slot 17+index of entry index.
          if (this.recvState.ackBitmap[16+index+1] > 16)
              break;
          index += 1;
      }
      
      for (int i = index; i < this.recvState.ackCount-1; i++)
      {
          this.recvState.ackBitmap[i] = this.recvState.ackBitmap[i+1];
          this.recvState.ackBitmap[17+i] = this.recvState.ackBitmap[17+i+1];
      }
      if (index < this.recvState.ackCount)
      {
          this.recvState.ackCount--;
      }
      
      // Second pass: advances highestSeq over each next seq that is the seq just received, the
      // front of the list or already in recvBuffer; with highestSeq 10, list [12] and seq 11, it
      // steps to 11 and then 12, stops at 13 and consumes one list entry.
      index = 0;
      while (true)
      {
          long nextSeq = this.recvState.highestSeq + 1;
          // Wraps past 0xFFFFFF00 to 0xFF, the same range isConnected uses.
          if (nextSeq > 0xFFFFFF00L)
              nextSeq = 0xFF;
          
          // Only the entry at index can match, since the list is ascending and consumed entries
          // are passed by advancing index.
          boolean found = index < this.recvState.ackCount && this.recvState.ackBitmap[index] == nextSeq;
          if (!found && seq != nextSeq && !this.recvState.recvBuffer.containsKey(nextSeq)) // don't need move ack sequence window
              break;
          if (found)
              ++index;
          this.recvState.highestSeq = nextSeq;
      }
      
      if (index > 0) // drop entries now covered by highestSeq
      {
          for (int i = index; i < this.recvState.ackCount; i++)
          {
              this.recvState.ackBitmap[i-index] = this.recvState.ackBitmap[i];
              this.recvState.ackBitmap[17+i-index] = this.recvState.ackBitmap[17+i];
          }
          
          this.recvState.ackCount -= index;
      }
      
      // Each remaining entry ages by one per call; entries whose age passes 16 are dropped by the
      // first pass of a later call.
      for (int i = 0; i < this.recvState.ackCount; i++)
      {
          this.recvState.ackBitmap[17+i]++;
      }
      // Only seqs still beyond the contiguous edge are recorded; a seq already listed returns
      // below without adding a second entry.
      if (seq > this.recvState.highestSeq)
      {
          // Scans from the highest entry down for the sorted insert position; a seq below every
          // entry goes to index 0.
          int insertIndex = 0;
          for (int i = this.recvState.ackCount - 1; i >= 0; i--)
          {
              if (seq == this.recvState.ackBitmap[i])
              {
                  return;
              }
              
              if (seq > this.recvState.ackBitmap[i])
              {
                  insertIndex = i + 1;
                  break;
              }
          }
          
          for (int i = this.recvState.ackCount; i > insertIndex; i--)
          {
              this.recvState.ackBitmap[i] = this.recvState.ackBitmap[i-1];
              this.recvState.ackBitmap[17+i] = this.recvState.ackBitmap[17+i-1];
          }
          
          this.recvState.ackBitmap[insertIndex] = seq;
          // New entries start at age 1.
          this.recvState.ackBitmap[17+insertIndex] = 1L;
          
          ++this.recvState.ackCount;
      }
  }
  
  // receive an ack
  private boolean handleAck(IoPacket packet) {
      RudpHeader hdr;
      // Skips the 0xFF marker byte; the header and length checks match handleConnectResponse.
      SerialBuffer reader = new SerialBuffer(packet.data, 1, packet.data.length - 1, true);
  
      hdr = new RudpHeader();
      if (!parseHeader(reader, hdr))
      {
          return false;
      }
      if (hdr.length != packet.data.length) {
          // package is not complete
          return false;
      }
  
      // The peer's id is checked only once it is known and the ack carries ids.
      if (hdr.hasSession && this.peerSessionId != 0) {
          Assertions.assertTrue(hdr.peerSessionId == this.peerSessionId);
      }
  
      AckInfo ackInfo = new AckInfo();
      // The body after the header is the original cmd, the ack position, then the list or bitmap,
      // mirroring sendAck.
      int cmd = reader.readUnsignedShort();
      System.out.println("LOG_INFO Recv Rudp Ack ori cmd:" + cmd + " session id:" + this.sessionId);
      ackInfo.ackSeq = reader.readUnsignedInt();
      if (ackInfo.ackSeq != 0xFFFFFFFFL) {
          ackInfo.useBitmap = reader.readFlag();
          if (!ackInfo.useBitmap) {
              ackInfo.listCount = reader.readUnsignedShort();
              // Counts above the 17-entry list or the 68-byte bitmap are rejected before reading,
              // so the fixed arrays are not overrun.
              if (ackInfo.listCount > ackInfo.seqList.length) {
                  return false;
              }
              for (int i = 0; i < ackInfo.listCount; i++) {
                  ackInfo.seqList[i] = reader.readUnsignedInt();
              }
          } else {
              ackInfo.baseSeq = reader.readUnsignedInt();
              if (ackInfo.baseSeq != 0) {
                  ackInfo.bitmapLength = reader.readUnsignedShort();
                  if (ackInfo.bitmapLength > ackInfo.bitmap.length) {
                      return false;
                  }
                  if (ackInfo.bitmapLength > 0) {
                      for (int i = 0; i < ackInfo.bitmapLength; i++) {
                          ackInfo.bitmap[i] = reader.readByte();
                      }
                  }
              }
  
              // parse bitmap
              this.decodeAckBitmap(ackInfo);
          }
      }
  
      // hdr.packetId is the id of the packet this ack answers; it is used only when no ack
      // position came with it.
      this.removeAckedPackets(hdr.peerSessionId, hdr.packetId, ackInfo);
  
      return true;
  
  }
  
  // remove acked packet
  private void removeAckedPackets(int peerSessionId, long packetId, AckInfo ackInfo)
  {
      // Nothing can match on an empty queue, and the flush at the end is skipped too.
      if (this.sendState.sendQueue.size() == 0)
          return;
  
      // One iterator serves all passes and is never rewound, so this relies on the queue and the
      // ack list both being in ascending seq order.
      ListIterator<PacketHeader> it = this.sendState.sendQueue.listIterator();
  
      int ackedCount = 0;
      if (ackInfo.ackSeq != 0xFFFFFFFFL)
      {
          // Cumulative pass: every queued packet up to and including ackSeq is removed.
          while (it.hasNext())
          {
              PacketHeader pkt = it.next();
              if (pkt.seq > ackInfo.ackSeq)
              {
                  // Steps back so the next pass starts at this unacknowledged packet.
                  it.previous(); // iterator move pre
                  break;
              }
              
              // nextIndex()-1 is the index of the packet just returned; removing a packet at or
              // before the lastSlot cursor shifts the cursor down by one, so flushSendQueue
              // resumes at the same packet.
              if (this.sendState.lastSlot >= it.nextIndex() - 1)
              {
                  --this.sendState.lastSlot; // lastSlot point to last transfered packet
              }
              
              ++ackedCount;
              it.remove();
              System.out.println("LOG_INFO remove RudpSend package 1:" + pkt.cmd + " session id:" + this.sessionId);
              // Only packets sent exactly once give an unambiguous RTT sample; smoothedRtt moves
              // an eighth of the way toward it, so 200 with a 120 ms sample gives (1400+120)/8 =
              // 190.
              if (pkt.firstSentTime == pkt.lastSentTime)
              {
                  this.sendState.smoothedRtt = (this.sendState.smoothedRtt*7L + System.currentTimeMillis() - pkt.firstSentTime) / 8L; // update smoothed Round-Trip Time;
              }
          }
          
          // Selective pass: each listed seq is searched forward from where the previous search
          // stopped, and packets in between stay queued.
          for (int i = 0; i < ackInfo.listCount; i++)
          {
              while (it.hasNext())
              {
                  PacketHeader pkt = it.next();
                  if (pkt.seq > ackInfo.seqList[i])
                  {
                      it.previous(); // iterator move pre
                      break;
                  }
                  
                  if (pkt.seq != ackInfo.seqList[i])
                      continue;
                  
                  if (this.sendState.lastSlot >= it.nextIndex() - 1)
                  {
                      --this.sendState.lastSlot; // lastSlot point to last transfered packet
                  }
                  
                  it.remove();
                  ++ackedCount;
                  System.out.println("LOG_INFO remove RudpSend package 2:" + pkt.cmd + " session id:" + this.sessionId);
                  this.updateRtt(pkt);
                  if (pkt.firstSentTime == pkt.lastSentTime)
                  {
                      this.sendState.smoothedRtt = (this.sendState.smoothedRtt*7L + System.currentTimeMillis() - pkt.firstSentTime) / 8L; // update smoothed Round-Trip Time;
                  }
                  
                  break;
              }
          }
      }
      else
      {
          // With no ack position, only the single packet whose seq equals packetId is removed, and
          // the scan stops at the first larger seq.
          while (it.hasNext())
          {
              PacketHeader pkt = it.next();
              if (pkt.seq > packetId)
              {
                  break;
              }
              else if (pkt.seq == packetId)
              {
                  if (this.sendState.lastSlot >= it.nextIndex() - 1)
                  {
                      --this.sendState.lastSlot; // lastSlot point to last transfered packet
                  }
                  
                  it.remove();
                  ++ackedCount;
                  System.out.println("LOG_INFO remove RudpSend package 3:" + pkt.cmd + " session id:" + this.sessionId);
                  this.updateRtt(pkt);
                  if (pkt.firstSentTime == pkt.lastSentTime)
                  {
                      this.sendState.smoothedRtt = (this.sendState.smoothedRtt*7L + System.currentTimeMillis() - pkt.firstSentTime) / 8L; // update smoothed Round-Trip Time;
                  }
                  
                  break;
              }
          }
      }
  
      // inFlightCount drops by the number removed, which lets flushSendQueue send new packets
      // again.
      this.sendState.ackCount += ackedCount;
      this.sendState.inFlightCount -= ackedCount;
  
      // ackCount, sendCounter and lostCount are per-period counters, restarted every 2 seconds
      // counted from the first ack.
      if (this.sendState.startTime == 0)
      {
          this.sendState.startTime = System.currentTimeMillis();
      }
      else if (System.currentTimeMillis() - this.sendState.startTime > 2000)
      {
          this.sendState.ackCount = 0;
          this.sendState.sendCounter = 0;
          this.sendState.lostCount = 0;
          this.sendState.startTime = System.currentTimeMillis();
      }
  
      // Acks free window space, so the queue is flushed at once; a -1 from a timed-out packet
      // closes the session through the service.
      if (this.flushSendQueue() == -1)
      {
          this.getService().closeSession(this);
      }
  }
  
  /**
   * Records the time since first send as the latest sample; because of the else-if, one sample
   * moves at most one of minRtt and maxRtt.
   */
  private void updateRtt(PacketHeader pkt)
  {
      int rtt = (int)(System.currentTimeMillis() - pkt.firstSentTime);
      this.sendState.rttSample = rtt;
      
      // update max and min round-trip time
      if (this.sendState.minRtt > rtt)
      {
          this.sendState.minRtt = rtt;
      }
      else if (this.sendState.maxRtt < rtt)
      {
          this.sendState.maxRtt = rtt;
      }
  }
  
  /**
   * Handles a 12-byte datagram outside handleReceive: byte 1 must be 0xFF, followed by a
   * destination id, a source id and a two-byte port; once accepted, the session takes state 2 and
   * queues a login request.
   */
  void handleDatagram(IOSession session, byte[] buffer, int len, SocketAddress remoteAddr)
  {

    SerialBuffer reader = new SerialBuffer(buffer, 1, len-1, true);
    short cmd = reader.readUnsignedByte();
    // Any other length or marker is ignored without a reply.
    if ((len != 12) || (cmd != 0xFF))
    {
        return;
    }

    int destSessionId = reader.readInt();
    int sourceSessionId = reader.readInt();
    int port = reader.readUnsignedShort();

    // Accepted when the destination id is the channel's session id, or failing that when the
    // source id is this session's id.
    if (destSessionId != session.getSessionId()) {
      if (sourceSessionId != this.sessionId) {
          return;
      }
    }

    // Keeps the host address and replaces only the port, so a peer seen at port 4000 that reports
    // 4001 is addressed at 4001 from then on.
    if (port != ((InetSocketAddress)this.remoteAddress).getPort())
    {
        // port changed, update it
        String remoteIp = ((InetSocketAddress)this.remoteAddress).getAddress().getHostAddress();
        this.remoteAddress = new InetSocketAddress(remoteIp, port); // update port
    }

    this.state = 2;
    // The login request is only queued; it goes out on the next flush.
    sendLoginRequest();
  }



	/**
	 * Queues cmd 259 carrying the session key in place of the session ids; the 20-byte payload
	 * holds this session id at offset 0 and protocolFlags at offset 4, with the rest left zero.
	 */
	private void sendLoginRequest()
	{
	    PacketHeader pkt = new PacketHeader();
	    
	    pkt.fragmented = false;                                    // session key follows instead of the session ids
	    pkt.bitFlags = setBit(pkt.bitFlags, 1, true);        // This package must be continuous
	    pkt.bitFlags = setBit(pkt.bitFlags, 2, true);         // start of frame
	    pkt.bitFlags = setBit(pkt.bitFlags, 3, true);          // end of frame
	    pkt.ackRequired = false;
	    pkt.cmd = 259;                                                 // cmd
	    pkt.fragCount = 1;                                 // fragment count;
	    pkt.seq = this.nextSequenceNumber();
	 
	
	    pkt.payload = new byte[20];
	    SerialBuffer.putInt(pkt.payload, 0, this.getSessionId()); // sessionId
	    SerialBuffer.putShort(pkt.payload, 4, this.protocolFlags); // protocol flags
	    
	    try
	    {
		  // ASCII is a charset every Java platform supports, so the catch does not fire in
		  // practice; the 32 hex characters become 32 bytes.
		  pkt.sessionKeyBytes = this.sessionKey.getBytes("ASCII"); // session key
	    }
		  catch (UnsupportedEncodingException e) {
	      e.printStackTrace();
	    }
	    this.sendState.sendQueue.addLast(pkt);
	}

	
  // receive a data
  private boolean handleData(IoPacket packet) {
    RudpHeader hdr;
    // Skips the marker; the header and length checks are the same as in handleAck.
    SerialBuffer reader = new SerialBuffer(packet.data, 1, packet.data.length-1, true);
    
    hdr = new RudpHeader();
    if (!parseHeader(reader, hdr))
    {
        // package is not complete
         return false;
    }
    if (hdr.length != packet.data.length)
    {
        // package is not complete
        return false;
    }
    
    // Data must carry session ids; packets carrying a key instead are refused here.
    if (!hdr.hasSession)
    {
        return false;
    }
    
    Assertions.assertTrue(hdr.peerSessionId == this.peerSessionId);
    
    boolean firstReceived = false;
    
    int cmd = hdr.cmd;
    
    System.out.println("LOG_INFO recv pkgId:" + hdr.packetId + " cmd:" + cmd);
    // add receive buffer
    if (this.recvState.recvWindowEnd < hdr.packetId && !this.recvState.recvBuffer.containsKey(hdr.packetId))
    {
        // Reached only for packets beyond the delivery edge and not yet buffered; anything else is
        // counted as a duplicate but is still acked below.
        firstReceived = true;
        
        PacketHeader pkt = new PacketHeader();
        pkt.cmd = hdr.cmd;                                               // cmd
        pkt.seq = hdr.packetId;
        pkt.bitFlags = hdr.flags;                               // continuous start end
        pkt.fragCount = hdr.fragCount;
        pkt.retryCount = 0;
        pkt.lastSentTime = 0;
        pkt.firstSentTime = 0;
        pkt.payload = new byte[hdr.payloadLength];
        reader.readBytes(pkt.payload, 0, pkt.payload.length);
        
        this.recvState.recvBuffer.put(hdr.packetId, pkt);
        
        this.recvState.receivedCount += 1L;
        // New packets pass through updateReceiveWindow here and again inside buildAckInfo, since
        // duplicate is false for them; the second run with the same seq adds no second entry.
        this.updateReceiveWindow(hdr.packetId);
    }
    else
    {
        this.recvState.dupAckCount += 1L;
    }
    
   // hdr.payload fills the key argument, which sendAck does not read here because hasSession is
   // true.
   this.sendAck(hdr.cmd, hdr.flags, hdr.packetId, hdr.payloadLength, hdr.fragCount, hdr.hasSession, hdr.payload, !firstReceived);
    
    if (firstReceived)
    {
        // Tries delivery at once; its false result after a 20-second gap is not acted on here.
        isConnected();
    }
    
    return true;
  }
  
  
  // send queued packets that were never sent or are due for retransmission
  private int flushSendQueue()
  {
      // The window is full when in-flight packets reach four times windowSize; then no new packet
      // is sent, and the sweep restarts from the head.
      boolean reachWindow =  this.sendState.inFlightCount >= this.sendState.windowSize * 4;
      long nowTime = System.currentTimeMillis();
      
      Assertions.assertFalse(this.sendState.lastSlot < -1);
      // lastSlot is the index of the last packet handled in the current sweep, with -1 meaning
      // before the head; an index past the end, for example after removals, resets it.
      if (this.sendState.lastSlot >= this.sendState.sendQueue.size())
      {
          this.sendState.lastSlot = -1;
      }
      
      if (reachWindow || nowTime - this.sendState.lastFlushTime >= 500) // restart from the queue head every 500 milli-seconds
      {
          this.sendState.lastSlot = -1; // move to queue' head
          this.sendState.lastFlushTime = nowTime;
      }
      
      if (this.sendState.sendQueue.size() == 0)
      {
          return 0;
      }
      
      // The retry delay is smoothedRtt clamped: with peerTimeout 18000 the first cap is 2250, so
      // 3000 becomes 2250, 2100 becomes 2000 and 50 becomes 100.
      long delayTime = this.sendState.smoothedRtt;
      if (delayTime > this.peerTimeout/8)
      {
          delayTime = this.peerTimeout/8; // we consider 1/8 time of peer's timeout as the biggest retry interval
      }
      else if (delayTime > 2000)
      {
          delayTime = 2000; // retry interval is at most 2 seconds
      }
      else if (delayTime < 100)
      {
          delayTime = 100;
      }
      
      // retransferCount counts sent packets passed over because they are not yet due, so waiting
      // packets also use up the per-call window budget.
      int retransferCount = 0;
      int byteCount = 0;
      int sentCount = 0;
      
      ListIterator<PacketHeader> it = this.sendState.sendQueue.listIterator(this.sendState.lastSlot+1); // goto lastSlot position
      while (it.hasNext())
      {
          PacketHeader pkt = it.next();
          ++this.sendState.lastSlot;
          
          if (pkt.retryCount == 0) // never transfered
          {
              if (reachWindow)
              {
                  --this.sendState.lastSlot;
                  return byteCount; // exceed window, must stop sending
              }
              else
              {
                  // A first send enters the in-flight count and sets both timestamps equal, which
                  // removeAckedPackets uses to recognise packets sent only once.
                  ++this.sendState.inFlightCount;
                  pkt.firstSentTime = nowTime;
                  pkt.lastSentTime = nowTime;
              }
          }
          else
          {
              if (nowTime - pkt.firstSentTime > this.peerTimeout) // time out of no ack, consider it's lost
              {
                  return -1; // need close in outer frame
              }
              
              if (retransferCount + sentCount > this.sendState.windowSize)
              {
                  return byteCount; // don't exceed window size
              }
              
              if (nowTime - pkt.lastSentTime <= delayTime) // already sent, wait for delay time
              {
                  ++retransferCount;
                  continue;
              }
              
              ++this.sendState.smoothedRtt; // retransfer delay increase 1 milli-second
              pkt.lastSentTime = nowTime;
          }
          
          ExpandableBuffer writer = new ExpandableBuffer();
          
          writer.allocateDefault();
          writer.writeShortAsByte((short)0xff);           // rudp marker
          writer.writeTruncatedShort(0);                  // package length, set below
          writer.writeBoolean(pkt.ackRequired);        // Require ack
          writer.writeTruncatedShort(pkt.cmd);            // payload cmd
          writer.writeTruncatedShort(pkt.payload.length);    // payload length
          writer.writeBoolean(pkt.fragmented);
          if (pkt.fragmented)
          {
              writer.writeInt(pkt.sessionId);                 // source session field
              writer.writeInt(pkt.peerSessionId);             // destination session field
          }
          else
          {
              writer.writeBytes(pkt.sessionKeyBytes, 0, pkt.sessionKeyBytes.length);
          }
          writer.writeLongAsInt(pkt.seq);                 // package id
          
          // The extra flag bit 4 is set only on the wire copy of the last queued packet;
          // pkt.bitFlags itself is left unchanged.
          if (!it.hasNext()) // reach end, set end flag
          {
              writer.writeInt(setBit(pkt.bitFlags, 4, true)); // bit flags, set end flag
          }
          else
          {
              writer.writeInt(pkt.bitFlags);              // bit flags;
          }
          writer.writeTruncatedShort(pkt.fragCount);         // fragment count;
          if (pkt.payload.length > 0)
          {
              writer.writeBytes(pkt.payload, 0, pkt.payload.length);
          }
          // package length now is writer.getPosition()
          
          SerialBuffer.putTruncatedShort(writer.getBuffer(), writer.getOffset()+1, writer.getPosition()); // set package length
          
          // sendTo's result is not checked; the packet stays queued until acked either way.
          this.channel.sendTo(this.remoteAddress, writer.getBuffer(), writer.getOffset(), writer.getPosition());
          
          System.out.println("LOG_INFO RudpSend cmd:" + pkt.cmd);
          
          this.lastSendTime = System.currentTimeMillis();
          
          ++this.sendState.sendCounter;
          
          byteCount += writer.getPosition();
          // A retryCount above 0 now marks the packet as sent, so later sweeps take it down the
          // retransmit branch.
          ++pkt.retryCount;
          pkt.sendIndex = this.sendState.sendCounter;
          
          ++sentCount;
          // The packet that crosses the budget is still sent, so one call handles up to
          // windowSize+1 packets, counting the skipped waiting ones.
          if (retransferCount + sentCount > this.sendState.windowSize)
          {
              break; // don't exceed window size
          }
      }
      
      // Returns the bytes written to the channel, or 0 when nothing was due.
      return byteCount;
  }
  

  
}
