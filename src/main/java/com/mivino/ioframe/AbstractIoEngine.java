/*
 * Shared core of an I/O engine. Sessions live in buckets of hash maps, each bucket with its own
 * lock, and a session ID holds its bucket index in the top byte, its type in the next byte and a
 * 16-bit counter below. Each entry point checks running, looks the session up under its bucket
 * lock, and either calls an abstract do* operation at once or schedules a timer-wheel entry keyed
 * by session ID plus an event code. handleTimer later decodes those keys and either does the
 * delayed work or calls the session's handler. The buckets array must be filled before any of
 * these calls.
 */
package com.mivino.ioframe;

import com.mivino.util.Assertions;
import com.mivino.util.Callback2;
import com.mivino.util.IdCodec;
import com.mivino.util.TaskScheduler;

import java.net.SocketAddress;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

abstract class AbstractIoEngine implements IOService 
{
	protected class SessionBucket
	{
		final HashMap<Integer, AbstractSession> sessions = new HashMap<Integer, AbstractSession>();
		final ReentrantLock					lock = new ReentrantLock();
	}
	
	protected TaskScheduler							timer = null;
	protected final TaskScheduler					timerWheel = new TaskScheduler();
	protected final UnrecvTimerHandler				unrecvHandler = new UnrecvTimerHandler();
	protected final TimerEventHandler				eventHandler = new TimerEventHandler();
	
	protected SessionBucket[]						buckets = null;
	
	/**
	 * Starts at a random value from 0 to 65534, so session IDs differ between runs.
	 */
	static Integer									sessionIdCounter = new Integer((int)(Math.random() * 65535.0));
	/**
	 * Starts at the bottom of the reserved delayed-send code range, -2147483645 to -2147418110,
	 * which holds 65536 codes.
	 */
	static Integer									syncSeq = new Integer(-2147483645);
	
	/**
	 * Guards both static counters, sessionIdCounter and syncSeq.
	 */
	private static final Object						counterLock = new Object();
	
	protected volatile boolean						running = false;
	
	private class UnrecvTimerHandler implements Callback2
	{
		@Override
		public void onTimer(long key, Object arg0, Object arg1, long interval)
		{
			handleUnrecvTimer(key, arg0, arg1, interval);
		}
	}
	
	private class TimerEventHandler implements Callback2
	{
		@Override
		public void onTimer(long key, Object arg0, Object arg1, long interval)
		{
			handleTimer(key, arg0, arg1, interval);
		}
	}
	
	/**
	 * Example: bucketIndex 2, type 1 and counter 300 give 0x0201012C. The type must fit in 8 bits
	 * and the counter in 16 bits, or the fields overlap. The counter wraps to 0 after 65535.
	 * bucketIndex must stay below 128, because getSlotIndex uses an arithmetic shift and would
	 * return a negative index.
	 */
	protected static int nextSessionId(int sessionType, int bucketIndex)
	{
		synchronized(counterLock)
		{
			int next = sessionIdCounter;
			
			sessionIdCounter++;
			
			if(sessionIdCounter < 0 || sessionIdCounter > 65535)
			{
				sessionIdCounter = 0;
			}
			
			return bucketIndex << 24 | (sessionType << 16) | next;
		}
	}
	
	public AbstractIoEngine()
	{
		// Routes every timer-wheel expiry to handleTimer.
		timerWheel.setListener(eventHandler);
	}
	
	@Override
	public IOSession createSession(IOSessionType type, Handler2 handler)
	{
		return this.createSession(type, null, 0, handler, 0);
	}
	
	boolean sendTo(int sessionId, SocketAddress remoteAddress, long timeout)
	{
		if(running == false)
		{
			return false;
		}
		
		// A timeout of 0 or less connects right away under the bucket lock. Otherwise the address
		// is scheduled under code -2147483646, and handleTimer passes it to doConnect.
		if(timeout <= 0)
		{
			final SessionBucket bucket = buckets[getSlotIndex(sessionId)];
			
			bucket.lock.lock();
			
			try
			{
				final AbstractSession session = bucket.sessions.get(sessionId);
				
				if(session == null)
				{
					return false;
				}
				
				return doConnect(bucket, session, remoteAddress);
			}
			finally
			{
				bucket.lock.unlock();
			}
		}
		
		return timerWheel.schedule2(
				IdCodec.pack(sessionId, -2147483646),
				timeout,
				remoteAddress, null, 0, false);
	}
	
	boolean send(int sessionId, byte[] data, int offset, int len, long delay)
	{
		if(running == false)
		{
			return false;
		}
		
		if(delay <= 0)
		{
			final SessionBucket bucket = buckets[getSlotIndex(sessionId)];
			
			bucket.lock.lock();
			
			try
			{
				final AbstractSession session = bucket.sessions.get(sessionId);
				
				if(session == null)
				{
					return false;
				}
				
				return doSend(bucket, session, data, offset, len);
			}
			finally
			{
				bucket.lock.unlock();
			}
		}
		
		int seq;
		
		// Each delayed send takes its own code from the rotating range, so several pending sends
		// of one session get distinct keys. Example: after -2147418110 is handed out, the next
		// value falls outside the range and the counter restarts at -2147483645.
		synchronized(counterLock)
		{
			seq = syncSeq;
			
			int next = seq + 1;
			
			if(next < -2147483645 || next > -2147418110)
			{
				syncSeq = -2147483645;
			}
			else
			{
				syncSeq = next;
			}
		}
		
		// The bytes are copied so the caller can reuse its buffer before the delay ends. The
		// interval slot carries len in its high half and offset 0 in its low half, which
		// handleTimer unpacks for doSend.
		final byte[] temp = new byte[len];
		
		System.arraycopy(data, offset, temp, 0, len);
		
		return timerWheel.schedule2(IdCodec.pack(sessionId, seq), 
				delay,
				temp, new Boolean(false), IdCodec.pack(len, 0), false);
	}
	
	/**
	 * Returns -1 when the engine is stopped or the session is not registered. Otherwise it returns
	 * doSendRaw's result.
	 */
	int sendRaw(int sessionId, SocketAddress remoteAddress, byte[] data, int offset, int len)
	{
		if(running == false)
		{
			return -1;
		}
		
		int nBytes = 0;
		final SessionBucket bucket = buckets[getSlotIndex(sessionId)];
		
		bucket.lock.lock();
		
		try
		{
			final AbstractSession session = bucket.sessions.get(sessionId);
			
			if(session == null)
			{
				return -1;
			}

			nBytes = doSendRaw(bucket, session, remoteAddress, data, offset, len);
		}
		finally
		{
			bucket.lock.unlock();
		}
		
		return nBytes;
	}
	
	boolean post(int sessionId, int evtType, int delay, Object arg0, boolean highPriority)
	{
		if(running == false)
		{
			return false;
		}
		
		final SessionBucket bucket = buckets[getSlotIndex(sessionId)];
		
		bucket.lock.lock();
		
		try
		{
			final AbstractSession session = bucket.sessions.get(sessionId);
			
			if(session == null)
			{
				return false;
			}
			
			return timerWheel.schedule2(IdCodec.pack(sessionId, evtType), delay, arg0, null, 0, !highPriority);
		}
		finally
		{
			bucket.lock.unlock();
		}
	}
	
	boolean scheduleUnrecvTimeout(int sessionId, int timeout)
	{
		if(running == false)
		{
			return false;
		}
		
		final SessionBucket bucket = buckets[getSlotIndex(sessionId)];
		
		bucket.lock.lock();
		
		try
		{
			final AbstractSession session = bucket.sessions.get(sessionId);
			
			if(session == null)
			{
				return false;
			}
			
			// The timeout is also passed as the interval, so handleTimer knows which idle limit to
			// measure against.
			return timerWheel.schedule2(IdCodec.pack(sessionId, Integer.MIN_VALUE), timeout, null, null, timeout, false);
		}
		finally
		{
			bucket.lock.unlock();
		}
	}
	
	boolean scheduleSendTimeout(int sessionId, int timeout)
	{
		if(running == false)
		{
			return false;
		}
		
		final SessionBucket bucket = buckets[getSlotIndex(sessionId)];
		
		bucket.lock.lock();
		
		try
		{
			final AbstractSession session = bucket.sessions.get(sessionId);
			
			if(session == null)
			{
				return false;
			}
			
			return timerWheel.schedule2(IdCodec.pack(sessionId, -2147483647), timeout, null, null, timeout, false);
		}
		finally
		{
			bucket.lock.unlock();
		}
	}
	
	boolean cancelTimer(int sessionId, int evtType)
	{
		if(running == false)
		{
			return false;
		}
		
		final SessionBucket bucket = buckets[getSlotIndex(sessionId)];
		
		bucket.lock.lock();
		
		try
		{
			final AbstractSession session = bucket.sessions.get(sessionId);
			
			if(session == null)
			{
				return false;
			}
			
			return timerWheel.cancel2(IdCodec.pack(sessionId, evtType));
		}
		finally
		{
			bucket.lock.unlock();
		}
	}
	
	/**
	 * All session state is read and changed under the bucket lock. Handler callbacks run only
	 * after the unlock, and only when fireEvent is still true.
	 */
	void handleTimer(long key, Object arg0, Object arg1, long interval)
	{
		if(!running)
		{
			return;
		}
		
		boolean fireEvent = true;
		
		int sessionId = IdCodec.high(key);
		int timerEvt = IdCodec.low(key);
		
		final SessionBucket bucket = buckets[getSlotIndex(sessionId)];
		AbstractSession session = null;
		
		bucket.lock.lock();
		
		try
		{
			session = bucket.sessions.get(sessionId);
			
			if(session == null)
			{
				return;
			}
			
			if(timerEvt == Integer.MIN_VALUE)
			{
				// 没有数据收发,超时事件
				
				final long now = System.currentTimeMillis();
				
				// The timer only fires after a full interval with no receive. Example: interval
				// 5000 with the last receive 3000 ms ago reschedules the timer in 2000 ms and
				// fires nothing. Otherwise lastRecvTime is reset and onTimeout fires.
				if(now - session.lastRecvTime < interval)
				{
					timerWheel.schedule2(key, interval - (now - session.lastRecvTime), arg0, arg1, interval, false);
					fireEvent = false;
				}
				else
				{
					session.lastRecvTime = now;
				}
			}
			else if(timerEvt == -2147483647)
			{
				// 发送超时, Reset事件
				
				final long now = System.currentTimeMillis();
				
				// Same rule as the idle-receive check, measured from lastSendTime, and it ends in
				// onReset.
				if(now - session.lastSendTime < interval)
				{
					timerWheel.schedule2(key, interval - (now - session.lastSendTime), arg0, arg1, interval, false);
					fireEvent = false;
				}
				else
				{
					session.lastSendTime = now;
				}
			}
			else if(timerEvt == -2147483646)
			{
				doConnect(bucket, session, (SocketAddress)arg0);
				fireEvent = false;
			}
			else if(timerEvt >= -2147483645 && timerEvt <= -2147418110)
			{
				// arg1 false marks a delayed send queued by send. True sends the data through
				// doPost, with the event code taken from the low half of the interval.
				if(!(Boolean)arg1)
				{
					doSend(bucket, session, (byte[])arg0, IdCodec.low(interval), IdCodec.high(interval));
					fireEvent = false;
				}
				else
				{
					doPost(bucket, session, IdCodec.low(interval), (byte[])arg0, 0, IdCodec.high(interval), true);
					fireEvent = false;
				}
			}
			else if(timerEvt > Integer.MAX_VALUE)
			{
				fireEvent = false;
			}
		}
		finally
		{
			bucket.lock.unlock();
		}
		
		// Codes for delayed connects and delayed sends have already cleared fireEvent, so only the
		// two timeout codes and user event codes reach the handler.
		if(fireEvent)
		{
			Assertions.assertTrue(session != null);
			
			if(timerEvt == Integer.MIN_VALUE)
			{
				if (session.getType() == IOSessionType.IST_TCP) {
					System.out.println("Tcp Channel UNRECV_TIME_EVENT errorXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
				}
				session.getHandler().onTimeout(IOError.SUCCESS, session);
			}
			else if(timerEvt == -2147483647)
			{
				session.getHandler().onReset(IOError.SUCCESS, session);
			}
			else if(timerEvt <= Integer.MAX_VALUE)
			{
				session.getHandler().onEvent(session, timerEvt, arg0);
			}
		}
	}
	
	void handleUnrecvTimer(long key, Object arg0, Object arg1, long interval)
	{
	}
	
	/**
	 * Scans buckets from top up to N-1 and returns the first empty one. Otherwise it returns the
	 * one with the fewest sessions, with ties going to the lower index. If the range is empty it
	 * returns 0. Each bucket is locked in turn while the array's monitor is held.
	 */
	int findLeastLoadedSlot(int top, int N)
	{
		int tag = 0;
		
		synchronized(buckets)
		{
			int leastCount = Integer.MAX_VALUE;
			
			for(int i = top; i < N; i++)
			{
				final SessionBucket bucket = buckets[i];
				
				bucket.lock.lock();
				
				try
				{
					if(bucket.sessions.size() == 0)
					{
						tag = i;
						break;
					}
					else if(bucket.sessions.size() < leastCount)
					{
						leastCount = bucket.sessions.size();
						tag = i;
					}
				}
				finally
				{
					bucket.lock.unlock();
				}
			}
		}
		
		return tag;
	}
	
	protected static int getSlotIndex(int sessionId)
	{
		return (sessionId >> 24);
	}
	
	protected static int getSessionType(int sessionId)
	{
		return ((sessionId >> 16) & 0xFF);
	}
	
	/**
	 * Every do* operation except doCancelTimer is called from this class while the session's
	 * bucket lock is held.
	 */
	abstract boolean doPost(SessionBucket bucket, AbstractSession session, int timerEvt, byte[] data, int offset, int len, boolean autoFree);
	
	abstract boolean doCancelTimer(int sessionId, int timerEvt);
	
	abstract int doSendRaw(SessionBucket bucket, AbstractSession session, SocketAddress remoteAddr, byte[] data, int offset, int len);
	
	abstract boolean doSend(SessionBucket bucket, AbstractSession session, byte[] data, int offset, int len);
	
	abstract boolean doConnect(SessionBucket bucket, AbstractSession session, SocketAddress remoteAddr);
}
