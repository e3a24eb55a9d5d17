/*
 * Base for the engine's sessions. It holds the ID, state, activity times, flags and an attribute
 * map, and forwards each I/O request to its engine by session ID, so the engine rechecks that the
 * session is registered before acting. Equality and hashing use the session ID alone.
 */
package com.mivino.ioframe;

import com.mivino.util.Assertions;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.HashMap;

abstract class AbstractSession implements IOSession
{
	int									sessionId = 0;
	int									state = -1;
	/**
	 * Both times start at construction, so an idle or send timer scheduled at once measures from
	 * creation.
	 */
	long								lastRecvTime = System.currentTimeMillis();
	long								lastSendTime = System.currentTimeMillis();
	int									flags = 0;
	int									closeReason = 0;
	volatile boolean					closing  = false;
	final HashMap<Object, Object>		attributes = new HashMap<Object, Object>();
	
	final Handler2						handler;
	final AbstractIoEngine				engine;
	
	public AbstractSession(AbstractIoEngine engine, int sid, Handler2 handler)
	{
		this.engine = engine;
		this.sessionId = sid;
		this.handler = handler;
	}
	
	@Override
	public int getSessionId()
	{
		return this.sessionId;
	}
	
	public Handler2 getHandler()
	{
		return this.handler;
	}
	
	@Override
	public IOSessionType getType()
	{
		// Reads the same type byte as getSessionType and compares it with enum ordinals. The
		// numbers used to build IDs must therefore follow IOSessionType's declaration order. Any
		// unmatched value gives IST_UNKNOW.
		int sessionType = (sessionId >> 16) & 0xFF;
		
		if(sessionType == IOSessionType.IST_TCP.ordinal())
		{
			return IOSessionType.IST_TCP;
		}
		else if(sessionType == IOSessionType.IST_UDP.ordinal())
		{
			return IOSessionType.IST_UDP;
		}
		else if(sessionType == IOSessionType.IST_ACCEPT_TCP.ordinal())
		{
			return IOSessionType.IST_ACCEPT_TCP;
		}
		else if(sessionType == IOSessionType.IST_RUDP.ordinal())
		{
			return IOSessionType.IST_RUDP;
		}
		else if(sessionType == IOSessionType.IST_ACCEPT_RUDP.ordinal())
		{
			return IOSessionType.IST_ACCEPT_RUDP;
		}
		
		return IOSessionType.IST_UNKNOW;
	}
	
	@Override
	public boolean connect(String host, int port, long timeout)
	{
		Assertions.assertTrue(host != null);
		
		// A timeout of 0 or less connects immediately. A positive timeout defers the connect
		// through the engine's timer wheel.
		return this.engine.sendTo(this.sessionId, new InetSocketAddress(host, port), timeout);
	}
	
	@Override
	public boolean cancelTimer(int evtType)
	{
		// Goes straight to doCancelTimer with no running or registration check. cancelPending
		// instead goes through engine.cancelTimer, which does both checks.
		return engine.doCancelTimer(sessionId, evtType);
	}
	
	
	@Override
	public boolean send(byte[] data, int offset, int len, long timeout)
	{
		return engine.send(sessionId, data, offset, len, timeout);
	}
	
	@Override
	public int sendTo(SocketAddress remoteAddr, byte[] data, int offset, int len)
	{
		return engine.sendRaw(sessionId, remoteAddr, data, offset, len);
	}
	
	IOService getEngine()
	{
		return this.engine;
	}
	
	@Override
	public boolean post(int evtType, int delay, Object arg0, boolean overwrite)
	{
		// The overwrite argument is passed on as the engine's highPriority flag.
		return this.engine.post(this.sessionId, evtType, delay, arg0, overwrite);
	}
	
	@Override
	public boolean scheduleUnrecvTimeout(int timeout)
	{
		return this.engine.scheduleUnrecvTimeout(this.sessionId, timeout);
	}
	
	@Override
	public boolean scheduleSendTimeout(int timeout)
	{
		return this.engine.scheduleSendTimeout(this.sessionId, timeout);
	}
	
	@Override
	public boolean cancelPending(int evtType)
	{
		return this.engine.cancelTimer(this.sessionId, evtType);
	}
	
	abstract void close();
	
	@Override
	public void setCloseReason(int reason)
	{
		this.closeReason = reason;
	}
	
	/**
	 * attributes is a plain HashMap with no locking of its own.
	 */
	@Override
	public Object putAttribute(Object key, Object value)
	{
		return this.attributes.put(key, value);
	}
	
	@Override
	public Object getAttribute(Object key)
	{
		return this.attributes.get(key);
	}
	
	@Override
	public int hashCode()
	{
		return sessionId;
	}
	
	@Override
	public boolean equals(Object o)
	{
		if(o instanceof AbstractSession)
		{
			return this.sessionId == ((AbstractSession)o).sessionId;
		}
		else
		{
			// Objects that are not sessions fall back to Object equality.
			return super.equals(o);
		}
	}
}
