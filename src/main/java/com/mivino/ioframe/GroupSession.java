/*
 * Groups several member sessions into one RUDP session. Each member has a slot holding the
 * RudpClient connections recorded on it, and a key set allows only one active client per session
 * key. selectSlot picks the member whose slot holds the fewest clients, and getLocalPort reports
 * that member's port. close shuts every client through the service, then each member through its
 * own engine, and clears both maps.
 */
package com.mivino.ioframe;

import com.mivino.util.Assertions;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

final class GroupSession extends RudpSession
{
	class ConnectionSlot
	{
		HashMap<Integer, RudpClient>	sessions = new HashMap<Integer, RudpClient>();
	}
		
	private final HashMap<IOSession, ConnectionSlot>		sessionSlots = new HashMap<IOSession, ConnectionSlot>();
	private final HashMap<String, Object>					activeKeys = new HashMap<String, Object>();
	
	public GroupSession(AbstractIoEngine engine, int sid, Handler2 handler, IOSession[] sessions)
	{
		super(engine, sid, handler);
		// A group is established from the start: it answers pings and connects, and its close runs.
		state = 3;
		
		for(int i = 0; i < sessions.length; i++)
		{
			ConnectionSlot slot = new ConnectionSlot();
			IOSession session = sessions[i];
			sessionSlots.put(session, slot);
			// Each member is tagged with the group's ID under the attribute SessionID.
			session.putAttribute("SessionID", new Integer(sid));
			session.cancelTimer(1);
		}
	}
	
	int getLocalPort()
	{
		// Returns the port of the local address of the member selectSlot picks. Needs at least
		// one member and an InetSocketAddress.
		return ((InetSocketAddress)selectSlot().getSocketAddress()).getPort();
	}
	
	boolean tryAddKey(RudpClient client, IOSession session, String key)
	{
		// A duplicate key returns false and changes nothing. The session must already be a member,
		// or the slot lookup yields null.
		if(!activeKeys.containsKey(key))
		{
			activeKeys.put(key, key);
			sessionSlots.get(session).sessions.put(client.getSessionId(), client);
			return true;
		}
		else
		{
			return false;
		}
	}
	
	void removeSession(RudpClient session, IOSession tcpSession)
	{
		final ConnectionSlot slot;
		
		// The key is freed even when tcpSession has no slot.
		activeKeys.remove(session.sessionKey);
		slot = sessionSlots.get(tcpSession);
		
		if(slot != null)
		{
			slot.sessions.remove(session.getSessionId());
		}
	}
	
	@Override
	public SocketAddress getSocketAddress()
	{
		// Returns the first member's address in HashMap iteration order, which is not fixed, or
		// null when there are no members.
		Set<Entry<IOSession, ConnectionSlot>> entries = sessionSlots.entrySet();
		Iterator<Entry<IOSession, ConnectionSlot>> iter = entries.iterator();
		
		if(iter.hasNext())
		{
			return iter.next().getKey().getSocketAddress();
		}
		else
		{
			return null;
		}
	}
	
	private IOSession selectSlot()
	{
		synchronized(sessionSlots)
		{
			int count = Integer.MAX_VALUE;
			IOSession slot = null;
			
			Set<Entry<IOSession, ConnectionSlot>> entries = sessionSlots.entrySet();
			Iterator<Entry<IOSession, ConnectionSlot>> iter = entries.iterator();
			
			while(iter.hasNext())
			{
				Entry<IOSession, ConnectionSlot> entry = iter.next();
				ConnectionSlot eSlot = entry.getValue();
				IOSession eSession = entry.getKey();
				int size = eSlot.sessions.size();
				
				// An empty slot stops the search at once. Otherwise the first member seen with the
				// smallest count wins. The assertion fails if the group has no members.
				if(size == 0)
				{
					slot = eSession;
					break;
				}
				else if(size < count)
				{
					count = size;
					slot = eSession;
				}
			}
			
			Assertions.assertTrue(slot != null);
			
			return slot;
		}
	}

	@Override
	boolean isConnected() {
		return true;
	}

	@Override
	boolean isAlive() {
		return true;
	}

	@Override
	void close() {
		// A state of -1 marks the group closed, so a second close returns immediately.
		if(state == -1)
		{
			return;
		}
		
		state = -1;
		
		activeKeys.clear();
		
		
		Set<Entry<IOSession, ConnectionSlot>> entries = sessionSlots.entrySet();
		Iterator<Entry<IOSession, ConnectionSlot>> iter = entries.iterator();
		
		while(iter.hasNext())
		{
			Entry<IOSession, ConnectionSlot> entry = iter.next();
			ConnectionSlot eSlot = entry.getValue();
			IOSession eSession = entry.getKey();

			Set<Entry<Integer, RudpClient>> clients = eSlot.sessions.entrySet();
			Iterator<Entry<Integer, RudpClient>> clientIter = clients.iterator();
			
			while(clientIter.hasNext())
			{
				Entry<Integer, RudpClient> client = clientIter.next();
				RudpClient tcpSession = client.getValue();
				
				// Clients are closed through this group's service. Each member is then closed
				// through its own engine once its slot is emptied.
				getService().closeSession(tcpSession);
			}
			
			eSlot.sessions.clear();

			((AbstractSession)eSession).getEngine().closeSession(eSession);
		}
		
		sessionSlots.clear();
	}

	@Override
	boolean handleReceive(IoPacket packet) 
	{
		return true;
	}
}
