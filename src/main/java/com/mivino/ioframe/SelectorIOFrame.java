/*
 * Runs TCP, UDP and, optionally, RUDP sessions over java.nio, spreading TCP work across several
 * selector threads and polling UDP sockets from one receive thread. start builds count + 1 session
 * buckets. Every bucket except the last owns a Selector, a PendingOp queue and a worker running
 * selectLoop; the last bucket only stores UDP sessions for udpDispatchLoop. Sessions live in each
 * bucket's map under that bucket's lock, and the bucket is found again from the session ID through
 * getSlotIndex. A thread other than a slot's selector thread queues a PendingOp and calls wakeup,
 * and processPending applies it after select returns. Received TCP bytes go through deliverBytes,
 * which holds them until the count requested through doCancelTimer is reached.
 */
package com.mivino.ioframe;

import com.mivino.util.Assertions;
import com.mivino.util.TaskScheduler;
import com.mivino.util.ThreadManager;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SelectorIOFrame extends AbstractIoEngine {

    /**
     * Each create call returns a new engine, which still needs start before it accepts sessions.
     */
    public static IOFrameFactory factory = new IOFrameFactory() {

        @Override
        public IOService create() {
            return new SelectorIOFrame();
        }

    };

    /**
     * Owns the worker threads started in start; their messages come back through dispatch with
     * type 100 for a selector slot and 101 for the UDP receive loop.
     */
    private final SelectorTask selectorTask = new SelectorTask();

    /**
     * Connect threads add and remove themselves while stop iterates this list to interrupt them; a
     * copy-on-write list lets that iteration run without a lock and without
     * ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<ConnectThread> activeThreads = new CopyOnWriteArrayList<ConnectThread>();

    /**
     * Set only when start is called with flag true; RUDP create, close and lookup are delegated to
     * it and give null or do nothing while it is null.
     */
    private RudpService rudpManager = null;

    /**
     * The scheduler is built here rather than in start, so it exists before the first start; its
     * listener is the base engine's unrecvHandler.
     */
    public SelectorIOFrame() {
        timer = new TaskScheduler();
        timer.setListener(unrecvHandler);
    }

    @Override
    public boolean start(int count, boolean flag, int value) {
        if (running) {
            return false;
        } else {
            running = true;
        }

        // Sets the JVM-wide preference for IPv4 addresses before this engine creates any sockets.
        System.setProperty("java.net.preferIPv6Addresses", "false");

        buckets = null;
        rudpManager = null;

        // the last slot is reserved for UDP sessions
        count++;
        // count is now one larger than requested: start(4, ...) builds five buckets, indices 0 to
        // 3 are selector slots and index 4 holds UDP sessions. This is why the selector code and
        // stop walk only up to buckets.length - 1.
        buckets = new SessionBucket[count];

        for (int i = 0; i < count; i++) {
            buckets[i] = new SelectorSlot();

            // Only selector slots get a pending-op queue and a Selector; on the UDP slot both stay
            // null.
            if (i != count - 1) {
                ((SelectorSlot)buckets[i]).pendingOps = new ConcurrentLinkedQueue<PendingOp>();

                try {
                    ((SelectorSlot)buckets[i]).selector = Selector.open();
                } catch (IOException e) {
                    e.printStackTrace();
                    running = false;
                    for (int j = 0; j < i; j++) {
                        ((SelectorSlot)buckets[j]).selector.wakeup();
                    }
                    selectorTask.stopAll();
                    return false;
                }

                // Worker type 100 routes to selectLoop, and the slot index travels as the long
                // argument that selectLoop checks against the selector range.
                selectorTask.startWorker(100, "ChannelMgr_Selector" + Integer.toString(i), null, i);
            } else {
                // Type 101 routes to udpDispatchLoop, which always reads the last bucket, so its
                // 0L argument is not consulted.
                selectorTask.startWorker(101, "ChannelMgr_UdpReceive", null, 0L);
            }
        }

        timerWheel.setListener(eventHandler);
        timerWheel.start();
        timer.start();

        // RudpService receives this engine and the running timer, so it is initialised only after
        // both timers have started.
        if (flag) {
            rudpManager = new RudpService();
            rudpManager.initialize(value, this, timer);
        }

        return running;
    }

    @Override
    public void stop() {
        if (!running) {
            return;
        } else {
            running = false;
        }

        if (rudpManager != null) {
            rudpManager.stop();
        }

        timerWheel.stop();
        timer.stop();

        for (ConnectThread thread :activeThreads) {
            thread.interrupt();
        }
        activeThreads.clear();

        // The bound leaves out the last bucket because only selector slots have a queue and a
        // Selector.
        for (int i = 0; i < buckets.length - 1; i++) {
            SelectorSlot bucket = (SelectorSlot) buckets[i];

            bucket.lock.lock();
            try {
                bucket.pendingOps.clear();

                if (bucket.selector != null && bucket.selector.isOpen()) {
                    // wakeup makes a select() blocked in selectLoop return, so the loop re-reads
                    // running, which is already false, and closes its own selector.
                    bucket.selector.wakeup();
                }
            } finally {
                bucket.lock.unlock();
            }
        }

        selectorTask.stopAll();

        for (int i = 0; i < buckets.length; i++) {
            SessionBucket bucket = buckets[i];

            bucket.lock.lock();
            try {
                for (Map.Entry<Integer, AbstractSession> entry : bucket.sessions.entrySet()) {
                    AbstractSession channel = entry.getValue();

                    // closing is cleared before close, so the accept and UDP receive paths that
                    // check it stop invoking this session's handler.
                    channel.closing = false;
                    channel.close();
                }

                bucket.sessions.clear();
            } finally {
                bucket.lock.unlock();
            }

        }
    }

    @Override
    public IOSession createSession(IOSessionType type, String address, int port, Handler2 handler, int reserved) {
        if (!running) {
            return null;
        }

        if (type == IOSessionType.IST_TCP) {
            // The upper value passed is buckets.length - 1, the index of the UDP bucket; -1 means
            // no slot could be chosen.
            int slotIndex = findLeastLoadedSlot(0, buckets.length - 1);
            if (slotIndex == -1) {
                return null;
            }

            // The ID is built from the type ordinal and slot index, which later lets
            // getSessionType and getSlotIndex recover both from the ID alone.
            int sessionId = nextSessionId(type.ordinal(), slotIndex);
            SessionBucket bucket = buckets[slotIndex];

            TcpChannel channel;
            try {
                // The channel is only stored here; it gets a selection key later, when
                // processConnect queues op 0 after doConnect succeeds.
                channel = new TcpChannel(this, sessionId, handler);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

            bucket.lock.lock();
            try {
                bucket.sessions.put(sessionId, channel);
                channel.closing = true;
            } finally {
                bucket.lock.unlock();
            }

            return channel;
        } else if (type == IOSessionType.IST_ACCEPT_TCP) {
            int slotIndex = findLeastLoadedSlot(0, buckets.length - 1);
            if (slotIndex == -1) {
                return null;
            }

            int sessionId = nextSessionId(type.ordinal(), slotIndex);
            SessionBucket bucket = buckets[slotIndex];

            ServerChannel channel;
            try {
                // A null address binds the listener to port on the wildcard address; otherwise
                // address and port form one socket address.
                if (address != null) {
                    channel = new ServerChannel(this, sessionId, handler, new InetSocketAddress(address, port));
                } else {
                    channel = new ServerChannel(this, sessionId, handler, new InetSocketAddress(port));
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

            bucket.lock.lock();
            try {
                bucket.sessions.put(sessionId, channel);
                channel.closing = true;
            } finally {
                bucket.lock.unlock();
            }

            return channel;
        } else if (type == IOSessionType.IST_UDP) {
            // UDP sessions always use the last bucket whatever its load; the check fails only for
            // an empty bucket array.
            int slotIndex = buckets.length - 1;
            if (slotIndex < 0) {
                return null;
            }

            SessionBucket bucket = buckets[slotIndex];

            int sessionId = nextSessionId(type.ordinal(), slotIndex);
            UdpChannel channel;
            try {
                if (address != null) {
                    channel = new UdpChannel(this, sessionId, handler, new InetSocketAddress(address, port));
                } else {
                    channel = new UdpChannel(this, sessionId, handler, new InetSocketAddress(port));
                }
            } catch (SocketException e) {
                e.printStackTrace();
                channel = null;
            }
            if (channel == null) {
                return null;
            }

            bucket.lock.lock();
            try {
                // UDP needs no handshake, so the channel starts in state 3, the state that the
                // send and delivery paths require.
                channel.state = 3;
                bucket.sessions.put(sessionId, channel);
                channel.closing = true;
            } finally {
                bucket.lock.unlock();
            }

            return channel;
        } else if (type == IOSessionType.IST_RUDP || type == IOSessionType.IST_ACCEPT_RUDP) {
            if (rudpManager != null) {
                return rudpManager.createSession(type, address, port, handler, reserved);
            } else {
                return null;
            }
       } else {
            Assertions.assertFalse(true);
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

        IOSessionType type = session.getType();
        if (type == IOSessionType.IST_ACCEPT_RUDP || type == IOSessionType.IST_RUDP) {
            if (rudpManager != null) {
                rudpManager.closeSession(session);
            }
            return;
        }

        SelectorSlot bucket = (SelectorSlot) buckets[getSlotIndex(session.getSessionId())];

        bucket.lock.lock();
        try {
            AbstractSession channel = bucket.sessions.get(session.getSessionId());
            if (channel == null) {
                return;
            } else {
                // Cleared before removal so the accept and UDP receive loops stop calling its
                // handler even if they already hold a reference.
                channel.closing = false;
                timerWheel.cancelMatching(session.getSessionId(), true);
            }

            bucket.sessions.remove(session.getSessionId());

            if (type == IOSessionType.IST_ACCEPT_TCP || type == IOSessionType.IST_TCP) {
                PendingOp po = new PendingOp();
                po.channel = (TcpChannel)channel;
                po.op = 3;
                bucket.pendingOps.add(po);

                // wakeup makes select return, so processPending runs the close without waiting for
                // the next I/O event.
                bucket.selector.wakeup();
            } else {
                channel.close();
            }
        } finally {
            bucket.lock.unlock();
        }
    }

    @Override
    public IOSession getSession(int sessionId) {
        if (!running) {
            return null;
        }

        int type = getSessionType(sessionId);
        if (type == IOSessionType.IST_RUDP.ordinal() || type == IOSessionType.IST_ACCEPT_RUDP.ordinal()) {
            if (rudpManager != null) {
                return rudpManager.getSession(sessionId);
            } else {
                return null;
            }
        }

        SessionBucket bucket = buckets[getSlotIndex(sessionId)];

        bucket.lock.lock();
        try {
            AbstractSession session = bucket.sessions.get(sessionId);
            return session;
        } finally {
            bucket.lock.unlock();
        }
    }

    @Override
    boolean doConnect(SessionBucket bucket, AbstractSession channel, SocketAddress address) {
        if (channel.getType() == IOSessionType.IST_TCP) {
            ConnectRequest request = new ConnectRequest();
            request.session = (TcpChannel) channel;
            request.address = address;

            ConnectThread thread = new ConnectThread();
            thread.request = request;
            thread.start();

            return true;

        } else if (channel.getType() == IOSessionType.IST_UDP) {
            UdpChannel session = (UdpChannel) channel;
            return session.connect(address);
        } else {
            return false;
        }
    }

    @Override
    boolean doCancelTimer(int id, int flags) {
        if (!running) {
            return false;
        }

        SessionBucket bucket = buckets[getSlotIndex(id)];

        bucket.lock.lock();
        AbstractSession channel = bucket.sessions.get(id);
        if (channel == null || channel.state != 3) {
            bucket.lock.unlock();
            return false;
        }

        if (channel instanceof TcpChannel) {
            TcpChannel tcpChannel = (TcpChannel) channel;

            if (tcpChannel.flags > 0) {
                bucket.lock.unlock();
                return false;
            }

            tcpChannel.flags = flags;
            // Reaching this point means flags was already 0, so a request of 0 changes nothing and
            // arms no read.
            if (flags == 0) {
                bucket.lock.unlock();
                return true;
            }

            // connected is true while deliverBytes is inside the handler's onSend; the new count
            // is only recorded here, and deliverBytes reads it after the callback returns.
            if (tcpChannel.connected) {
                bucket.lock.unlock();
                return true;
            }

            // Bytes already held may cover the request, for example 120 held against a request of
            // 100, so they are delivered at once with no new data. The lock is released for that
            // call and the session is rechecked afterwards. A false result, meaning no further
            // request or a vanished session, ends without arming a read.
            if (tcpChannel.pendingReads >= flags) {
                bucket.lock.unlock();
                if (!deliverBytes(tcpChannel, null, 0)) {
                    return true;
                }
                bucket.lock.lock();
                if (!bucket.sessions.containsKey(id) || tcpChannel.state != 3) {
                    bucket.lock.unlock();
                    return true;
                }
            }

            // Interest ops are changed directly only on this slot's selector thread; any other
            // thread queues op 2 and wakes the selector so processPending sets OP_READ there.
            if (Thread.currentThread().getId() == ((SelectorSlot)bucket).threadId) {
                SelectionKey key = tcpChannel.selectionKey;
                key.interestOps(key.interestOps() | SelectionKey.OP_READ);
            } else {
                PendingOp po = new PendingOp();
                po.channel = tcpChannel;
                po.op = 2;
                ((SelectorSlot)bucket).pendingOps.add(po);

                ((SelectorSlot)bucket).selector.wakeup();
            }

            bucket.lock.unlock();
            return true;
        } else if (channel instanceof UdpChannel) {
            UdpChannel udpChannel = (UdpChannel)channel;

            udpChannel.flags = flags;
            bucket.lock.unlock();
            return true;
        } else {
            bucket.lock.unlock();
            return false;
        }
    }

    @Override
    boolean doSend(SessionBucket bucket, AbstractSession channel, byte[] data, int offset, int size) {

        if (channel instanceof TcpChannel) {
            if (channel.state != 3) {
                return false;
            }

            TcpChannel session = (TcpChannel)channel;

            if (!session.isConnected() || !session.isConnected2()) {
                return false;
            }

            // The copy lets the caller reuse data as soon as this returns, since the queued array
            // is written out later.
            byte[] buffer = new byte[size];
            System.arraycopy(data, offset, buffer, 0, size);
            session.writeQueue.add(buffer);

            // OP_WRITE is added only if it is not already set; off the selector thread this goes
            // through op 1 so the key is changed on its own thread.
            if ((session.selectionKey.interestOps() & SelectionKey.OP_WRITE) == 0) {
                if (Thread.currentThread().getId() != ((SelectorSlot)bucket).threadId) {
                    PendingOp po = new PendingOp();
                    po.channel = session;
                    po.op = 1;
                    ((SelectorSlot)bucket).pendingOps.add(po);

                    ((SelectorSlot)bucket).selector.wakeup();
                } else {
                    SelectionKey key = session.selectionKey;
                    key.interestOps(key.interestOps() | SelectionKey.OP_WRITE);
                }
            }

            return true;
        } else if (channel instanceof UdpChannel) {
            UdpChannel session = (UdpChannel)channel;

            if (!session.isOpen() || !session.isConnected()) {
                return false;
            }

            return session.send(data, offset, size);
        } else {
            return false;
        }
    }

    @Override
    int doSendRaw(SessionBucket bucket, AbstractSession channel, SocketAddress address, byte[] data, int offset, int size) {

        if (!(channel instanceof UdpChannel)) {
            return -1;
        }

        UdpChannel session = (UdpChannel)channel;
        return session.sendTo(data, offset, size, address);
    }

    @Override
    boolean doPost(SessionBucket bucket, AbstractSession channel, int type,
            byte[] data, int offset, int length, boolean more) {
        return false;
    }

    /**
     * Entry point for every worker message: type 100 runs a selector loop and type 101 runs the
     * UDP receive loop, each until running turns false. Any other type returns -1 at once.
     */
    public int dispatch(Thread thread, int type, Object data, long arg) {
        if (type == 100) {
            return selectLoop(thread, type, data, arg);
        } else if (type == 101) {
            return udpDispatchLoop(thread, type, data, arg);
        }

        return -1;
    }

    private int udpDispatchLoop(Thread thread, int type, Object data, long arg) {
        // Each pass copies the UDP bucket's sessions into a local queue under the lock, then polls
        // every channel once with the lock released. As a result, receive and handler callbacks
        // never run with the bucket locked, and a session added mid-pass is seen on the next pass.
        SelectorSlot bucket = (SelectorSlot) buckets[buckets.length - 1];
        Queue<UdpChannel> channels = new LinkedList<UdpChannel>();

        while (running) {
            bucket.lock.lock();
            try {
                for (Map.Entry<Integer, AbstractSession> entry : bucket.sessions.entrySet()) {
                    channels.add((UdpChannel) entry.getValue());
                }
            } finally {
                bucket.lock.unlock();
            }

            while (!channels.isEmpty() && running) {
                UdpChannel channel = channels.remove();

                // null means this channel had no packet to hand on in this pass.
                UdpChannel.ReceivedPacket packet = channel.receive();
                if (packet == null) {
                    continue;
                }

                // Packets for a channel whose closing flag is false are dropped without a
                // callback.
                if (!channel.closing) {
                    continue;
                }

                // Connectionless packets carry their sender and go to onRecvFrom; the others are
                // delivered through onSend starting at offset 0.
                if (packet.connectionless) {
                    channel.handler.onRecvFrom(IOError.SUCCESS, channel, packet.data, packet.length, packet.sender);
                } else {
                    channel.handler.onSend(IOError.SUCCESS, channel, packet.data, 0, packet.length);
                }
            }

            try {
                // The 1 ms pause keeps the loop from spinning when nothing arrives. An interrupt
                // only cuts the sleep short, and the loop goes on while running is true.
                Thread.sleep(1);
            } catch (InterruptedException e) {
            }
        }

        return 0;
    }

    private int selectLoop(Thread thread, int type, Object data, long arg) {
        // arg is the slot index given in start; it must name a selector slot, so the UDP bucket
        // and out-of-range values are rejected with -1.
        if (arg < 0 || arg >= buckets.length - 1) {
            return -1;
        }

        final int index = (int) arg;

        SelectorSlot bucket = (SelectorSlot) buckets[index];

        // Recording the thread ID lets doSend and doCancelTimer tell whether they run on this
        // selector thread and may change interest ops directly. Java thread IDs are positive, so
        // the initial 0 never matches.
        bucket.threadId = Thread.currentThread().getId();

        while (running) {
            int n;
            try {
                // select blocks until a key is ready or wakeup is called; an IOException ends the
                // loop, and the selector is closed below.
                n = bucket.selector.select();
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }

            // Pending ops run before ready keys, and even when n is 0, because a wakeup for a
            // queued op can return with no key ready.
            processPending(index);

            if (n == 0) {
                continue;
            }

            Iterator<SelectionKey> it = bucket.selector.selectedKeys().iterator();
            // Each key gets one handler per pass, tried in the order connect, write, read, accept.
            // A key that is ready to both write and read only writes now and is reported readable
            // again on a later select.
            while (it.hasNext() && running) {
                SelectionKey key = it.next();

                if (key.isValid()) {
                    if (key.isConnectable()) {
                        finishConnect(key);
                    } else if (key.isWritable()) {
                        processWrite(key);
                    } else if (key.isReadable()) {
                        processRead(key);
                    } else if (key.isAcceptable()) {
                        acceptConnection(key);
                    }
                }

                // The selector never removes entries from its selected-key set, so an entry left
                // there would be reported again.
                it.remove();
            }
        }

        try {
            // The loop thread closes its own selector after exiting, so stop only needs to wake
            // it.
            bucket.selector.close();
        } catch (IOException e) {
        }

        return 0;
    }

    /**
     * Drains the slot's queue on its selector thread. Close (op 3) skips the map check because
     * closeSession already removed the session. Every other op is ignored if the session has left
     * the map or is not in the state it needs: op 0 needs state 2, and ops 1, 2 and 4 need state
     * 3.
     */
    private void processPending(int index) {
        SelectorSlot bucket = (SelectorSlot)buckets[index];

        while (true) {
            PendingOp op = bucket.pendingOps.poll();
            if (op == null) {
                break;
            }

            if (op.op == 3) {
                op.channel.close();

                // Cancelling the key deregisters the channel from this selector; an already
                // invalid key needs nothing.
                if (op.channel.selectionKey != null && op.channel.selectionKey.isValid()) {
                    op.channel.selectionKey.cancel();
                }
                continue;
            }

            bucket.lock.lock();
            try {
                if (!bucket.sessions.containsKey(op.channel.getSessionId())) {
                    continue;
                }

                if (op.op == 0 && op.channel.state == 2) {
                    op.channel.selectionKey = op.channel.doRegister(bucket.selector, SelectionKey.OP_CONNECT, op.channel);
                } else if (op.op == 1 && op.channel.state == 3) {
                    // An existing valid key just gains the interest bit, and a channel with no key
                    // is registered with that single op. A cancelled key is left as it is.
                    if (op.channel.selectionKey != null && op.channel.selectionKey.isValid()) {
                        SelectionKey key = op.channel.selectionKey;
                        key.interestOps(key.interestOps() | SelectionKey.OP_WRITE);
                    } else if (op.channel.selectionKey == null) {
                        op.channel.selectionKey = op.channel.doRegister(bucket.selector, SelectionKey.OP_WRITE, op.channel);
                    }
                } else if (op.op == 2 && op.channel.state == 3) {
                    if (op.channel.selectionKey != null && op.channel.selectionKey.isValid()) {
                        SelectionKey key = op.channel.selectionKey;
                        key.interestOps(key.interestOps() | SelectionKey.OP_READ);
                    } else if (op.channel.selectionKey == null) {
                        op.channel.selectionKey = op.channel.doRegister(bucket.selector, SelectionKey.OP_READ, op.channel);
                    }
                } else if (op.op == 4 && op.channel.state == 3) {
                    op.channel.selectionKey = op.channel.doRegister(bucket.selector, SelectionKey.OP_ACCEPT, op.channel);
                }
            } finally {
                bucket.lock.unlock();
            }
        }
    }

    private void acceptConnection(SelectionKey key) {
        // Runs on a selector thread when a listener is ready. The accepted socket becomes a
        // TcpChannel in state 3 in the least-loaded selector slot, which may differ from the
        // listener's slot, and onAccept is called after the lock is released. No read is armed
        // here; reading starts once a byte count is requested, which queues op 2.
        ServerSocketChannel socketChannel = (ServerSocketChannel) key.channel();
        ServerChannel channel = (ServerChannel) key.attachment();

        // A listener whose closing flag is false accepts nothing.
        if (!channel.closing) {
            return;
        }

        try {
            SocketChannel incoming = socketChannel.accept();

            int slotIndex = findLeastLoadedSlot(0, buckets.length - 1);
            int sessionId = nextSessionId(IOSessionType.IST_TCP.ordinal(), slotIndex);

            SelectorSlot bucket = (SelectorSlot) buckets[slotIndex];
            TcpChannel session = null;

            bucket.lock.lock();
            try {
                session = new TcpChannel(this, sessionId, channel.handler, incoming);

                session.state = 3;
                bucket.sessions.put(sessionId, session);
            } finally {
                bucket.lock.unlock();
            }

            if (session != null) {
                session.handler.onAccept(IOError.SUCCESS, session, channel);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void finishConnect(SelectionKey key) {
        // Completes a non-blocking connect. finishConnect runs outside the lock. Under the lock,
        // state 2 becomes 3 on success or -1 on failure, and state 4 becomes -1 and is reported as
        // TIMEOUT; any other state gets no callback. A failed key is cancelled, while a connected
        // key only drops OP_CONNECT, keeping any other interest.
        SocketChannel socketChannel = (SocketChannel) key.channel();
        NioSession channel = (NioSession) key.attachment();

        SelectorSlot bucket = (SelectorSlot) buckets[getSlotIndex(channel.getSessionId())];

        boolean finished = false;
        if (socketChannel.isConnectionPending()) {
            try {
                finished = socketChannel.finishConnect();
            } catch (IOException e) {
                e.printStackTrace();
                finished = false;
            }
        }

        // FAIL is the default, so a state-2 channel whose finishConnect returned false or threw is
        // reported as failed.
        IOError error = IOError.FAIL;
        boolean notified = false;

        bucket.lock.lock();
        try {
            if (!bucket.sessions.containsKey(channel.getSessionId())) {
                return;
            }

            if (channel.state == 2) {
                notified = true;
                channel.state = finished ? 3 : -1;

                // Both activity timestamps start at the moment the connect completes.
                channel.lastRecvTime = channel.lastSendTime = System.currentTimeMillis();
                if (finished) {
                    error = IOError.SUCCESS;
                }
            } else if (channel.state == 4) {
                notified = true;
                channel.state = -1;

                error = IOError.TIMEOUT;
            }
        } finally {
            bucket.lock.unlock();
        }

        if (notified) {
            channel.handler.onConnect(error, channel);
        }

        if (key.isValid()) {
            if (!finished) {
                key.cancel();
            } else {
                key.interestOps(key.interestOps() & ~SelectionKey.OP_CONNECT);
            }
        }
    }

    private void processWrite(SelectionKey key) {
        // One doRead call is made per write event, and a new array is taken from writeQueue only
        // after the current buffer is used up. While bytes remain, OP_WRITE stays set so the
        // selector calls back; once buffer and queue are empty, OP_WRITE is cleared. After the
        // lock is released, a negative count raises onError, and otherwise onClosed is called
        // whenever processed is still true. channel.buffer must be non-null on entry.
        NioSession channel = (NioSession) key.attachment();

        SelectorSlot bucket = (SelectorSlot) buckets[getSlotIndex(channel.getSessionId())];

        boolean processed = true;
        boolean fail = false;

        bucket.lock.lock();
        try {
            if (!bucket.sessions.containsKey(channel.getSessionId())) {
                return;
            }

            if (channel.state != 3) {
                return;
            }

            if (channel.buffer.hasRemaining() || !channel.writeQueue.isEmpty()) {
                if (!channel.buffer.hasRemaining()) {
                    channel.buffer = ByteBuffer.wrap(channel.writeQueue.remove());
                }

                int n = channel.doRead(channel.buffer);

                if (n < 0) {
                    System.out.println("Tcp Channel processWrite errorXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");

                    ((Buffer) channel.buffer).clear();
                    channel.state = -1;
                    fail = true;
                } else {
                    // Only a call that moved bytes refreshes lastSendTime.
                    if (n != 0) {
                        channel.lastSendTime = System.currentTimeMillis();
                    }

                    if (!channel.buffer.hasRemaining() && channel.writeQueue.isEmpty()) {
                        if (key.isValid())
                            key.interestOps(key.interestOps() & ~SelectionKey.OP_WRITE);
                    } else {
                        processed = false;
                    }
                }
            }
        } finally {
            bucket.lock.unlock();
        }

        if (fail) {
            channel.handler.onError(IOError.FAIL, channel);
        } else if (processed) {
            channel.handler.onClosed(IOError.SUCCESS, channel);
        }
    }

    private void processRead(SelectionKey key) {
        // Reads one chunk for a TCP session whose byte request is armed. A count of 0 or less
        // marks the session -1 and raises onError once the lock is released.
        NioSession channel = (NioSession) key.attachment();

        SelectorSlot bucket = (SelectorSlot) buckets[getSlotIndex(channel.getSessionId())];

        bucket.lock.lock();
        if (!bucket.sessions.containsKey(channel.getSessionId())) {
            bucket.lock.unlock();
            return;
        }

        if (channel.state != 3) {
            bucket.lock.unlock();
            return;
        }

        // Clearing OP_READ before reading stops further read events while the handler runs without
        // the lock. Read is armed again only if deliverBytes reports a new request and the session
        // is still present in state 3.
        channel.selectionKey.interestOps(channel.selectionKey.interestOps() & ~SelectionKey.OP_READ);

        // At most 4096 bytes are read per event; larger requests are assembled across events by
        // deliverBytes.
        byte[] buf = new byte[4096];

        ByteBuffer readBuffer = ByteBuffer.wrap(buf);
        ((Buffer) readBuffer).clear();

        int count = channel.doWrite(readBuffer);

        if (count > 0) {
            channel.lastRecvTime = System.currentTimeMillis();

            bucket.lock.unlock();
            if (deliverBytes(channel, buf, count)) {
                bucket.lock.lock();
                try {
                    if (bucket.sessions.containsKey(channel.getSessionId())) {
                        if (channel.state == 3) {
                            channel.selectionKey.interestOps(channel.selectionKey.interestOps() | SelectionKey.OP_READ);
                        }
                    }
                } finally {
                    bucket.lock.unlock();
                }
            }
        } else {
            channel.state = -1;

            bucket.lock.unlock();
            channel.handler.onError(IOError.FAIL, channel);
        }
    }

    /**
     * Passes received bytes to the handler's onSend in units of the count held in flags. The
     * session must be present, in state 3, have flags above 0 and not be inside a callback
     * (connected false); a missing or wrong-state session returns false. Returns true when a
     * positive request exists afterwards, which callers use to keep reading. sendBuffer is null
     * with sendSize 0 when only held bytes are delivered.
     */
    private boolean deliverBytes(NioSession channel, byte[] sendBuffer, int sendSize) {

        SelectorSlot bucket = (SelectorSlot) buckets[getSlotIndex(channel.getSessionId())];

        bucket.lock.lock();

        if (!bucket.sessions.containsKey(channel.getSessionId())) {
            bucket.lock.unlock();
            return false;
        }

        if (channel.state != 3) {
            bucket.lock.unlock();
            return false;
        }

        Assertions.assertTrue(channel.flags > 0);
        int flags = channel.flags;

        Assertions.assertFalse(channel.connected);

        Assertions.assertTrue(flags > 0);
        // Example: flags 100, 30 bytes held and 40 new gives delta 70, which is below 100. Both
        // parts are copied into a new 100-byte array, 70 is kept as pendingReads, and true keeps
        // reading armed.
        int delta = channel.pendingReads + sendSize;
        if (delta < flags) {
            // not enough data yet: keep it buffered until the requested size is reached
            Assertions.assertTrue(sendBuffer != null && sendSize > 0);

            byte[] data = new byte[flags];

            if (channel.pendingReads > 0) {
                System.arraycopy(channel.pendingData, 0, data, 0, channel.pendingReads);
            }

            System.arraycopy(sendBuffer, 0, data, channel.pendingReads, sendSize);

            channel.pendingData = data;
            channel.pendingWrites = flags;
            channel.pendingReads = delta;
            bucket.lock.unlock();
            return true;
        }

        // Enough bytes are available, so the held data is taken off the channel and its
        // pendingReads is zeroed before the merge below.
        byte[] pendingData = channel.pendingData;
        int pendingWrites = channel.pendingWrites;
        int pendingReads = channel.pendingReads;
        channel.pendingReads = 0;

        int offset = 0;
        byte[] data = sendBuffer;
        int size = sendSize;

        while (true) {
            int result;

            // flags is zeroed and connected is set before the lock is released, so a request made
            // from inside onSend is only recorded by doCancelTimer and is read back after the
            // callback.
            channel.flags = 0;

            channel.connected = true;
            bucket.lock.unlock();

            if (pendingReads > 0) {
                if (size > 0) {
                    // On the first pass offset is 0 and size equals sendSize, so the merged array
                    // holds sendSize + pendingReads bytes. For example, 70 held plus 50 new gives
                    // a 120-byte array with the held bytes first. Later passes skip this because
                    // pendingReads is 0.
                    byte[] data2 = new byte[sendSize + pendingReads];
                    System.arraycopy(pendingData, 0, data2, 0, pendingReads);
                    System.arraycopy(data, offset, data2, pendingReads, size);

                    pendingData = data2;
                    pendingWrites = data2.length;
                }

                data = pendingData;
                offset = 0;
                size = sendSize + pendingReads;

                pendingReads = 0;
            }

            // The result is how many of the size bytes the handler consumed; no lock is held
            // during the call.
            result = channel.handler.onSend(IOError.SUCCESS, channel, data, offset, size);

            bucket.lock.lock();

            // The handler may have closed the session or changed its state, so both are rechecked
            // before the channel is touched again.
            if (!bucket.sessions.containsKey(channel.getSessionId())) {
                bucket.lock.unlock();
                return false;
            }

            if (channel.state != 3) {
                bucket.lock.unlock();
                return false;
            }

            flags = channel.flags;

            Assertions.assertTrue(channel.pendingReads == 0);
            Assertions.assertTrue(channel.connected);

            channel.connected = false;
            // Everything was consumed: the arrays are kept for reuse with pendingReads 0, and the
            // return value says whether the handler asked for more.
            if (result >= size) {
                channel.pendingData = pendingData;
                channel.pendingReads = pendingReads;
                channel.pendingWrites = pendingWrites;
                bucket.lock.unlock();
                return flags > 0;
            } else if (result > 0) {
                size -= result;
                offset += result;

                if (channel.flags > 0 && size >= channel.flags) {
                    continue;
                }
            }

            // Leftover bytes go into an array at least as large as the current request; 20 left
            // with a request of 40 gives a 40-byte array holding 20. A handler that consumed
            // nothing keeps all size bytes.
            if (size > 0) {
                channel.pendingWrites = flags >= size ? flags : size;
                channel.pendingData = new byte[channel.pendingWrites];
                System.arraycopy(data, offset, channel.pendingData, 0, size);
                channel.pendingReads = size;
            } else {
                channel.pendingReads = 0;
            }
            bucket.lock.unlock();
            return flags > 0;
        }
    }

    /**
     * Runs on a ConnectThread. Under the lock, only a session still in the map, in state -1 and
     * passing both connection checks moves to state 1. doConnect then runs without the lock; on
     * success, a session still in state 1 moves to 2 and queues op 0 so its selector registers
     * OP_CONNECT. Any other outcome calls onConnect with TIMEOUT for state 4 and FAIL otherwise,
     * except for a session already gone, which gets no callback.
     */
    private void processConnect(ConnectRequest request) {
        TcpChannel channel = request.session;
        SelectorSlot bucket = (SelectorSlot) buckets[getSlotIndex(channel.getSessionId())];

        boolean result = false;

        bucket.lock.lock();
        try {
            if (!bucket.sessions.containsKey(channel.getSessionId())) {
                return;
            }

            if (channel.isConnected() && !channel.isConnected2() && channel.state == -1) {
                channel.state = 1;
                result = true;
            }
        } finally {
            bucket.lock.unlock();
        }

        if (result) {
            result = channel.doConnect(request.address);
            if (result) {
                bucket.lock.lock();
                try {
                    if (bucket.sessions.containsKey(channel.getSessionId()) && channel.state == 1) {
                        channel.state = 2;

                        PendingOp po = new PendingOp();
                        po.channel = channel;
                        po.op = 0;
                        bucket.pendingOps.add(po);

                        bucket.selector.wakeup();
                    } else {
                        result = false;
                    }
                } finally {
                    bucket.lock.unlock();
                }
            }
        }

        if (!result) {
            channel.handler.onConnect(
                    channel.state == 4 ? IOError.TIMEOUT : IOError.FAIL,
                    channel);
        }
    }

    /**
     * Worker pool whose thread messages are all routed to dispatch.
     */
    private class SelectorTask extends ThreadManager {

        @Override
        protected int handleMessage(Thread thread, int type, Object data, long arg) {
            return dispatch(thread, type, data, arg);
        }

        @Override
        protected boolean isInterruptible(int type) {
            return true;
        }

    }

    private class SelectorSlot extends SessionBucket {

        Queue<PendingOp> pendingOps = null;
        Selector selector = null;

        /**
         * Stays 0 until selectLoop records its thread, so until then every caller takes the queued
         * path.
         */
        long threadId = 0;

    }

    /**
     * Performs one connect request away from the caller's thread and is listed in activeThreads
     * while processConnect runs, so stop can interrupt it.
     */
    private class ConnectThread extends Thread {

        ConnectRequest request = null;

        @Override
        public void run() {
            activeThreads.add(this);
            processConnect(request);
            activeThreads.remove(this);
        }

    }

    /**
     * Carries the channel and target address from doConnect to processConnect.
     */
    private class ConnectRequest {

        TcpChannel session;
        SocketAddress address;

    }

    private class PendingOp {

        NioSession channel;
        // 0 register connect, 1 enable write, 2 enable read, 3 close, 4 register accept
        int op;

    }

}
