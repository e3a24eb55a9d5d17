/*
 * Handler2 that ignores every callback. onRecv and onSend return len, reporting the whole given
 * length as handled. It can be extended to override only the callbacks a caller needs.
 */
package com.mivino.ioframe;

import java.net.SocketAddress;

public class DefaultIoHandler implements Handler2 
{
	public DefaultIoHandler()
	{
	}
	
	@Override
	public void onConnect(IOError error, IOSession to)
	{
	}
	
	@Override
	public void onAccept(IOError error, IOSession me, IOSession from)
	{
	}
	
	@Override
	public int onRecv(IOError error, IOSession me, 
			int offset, byte[] data, int len)
	{
		return len;
	}
	
	@Override
	public int onSend(IOError how, IOSession me, byte[] arg1, int offset, int len)
	{
		return len;
	}
	
	@Override
	public void onRecvFrom(IOError error, IOSession to, byte[] data, int len, SocketAddress remote)
	{
	}
	
	@Override
	public void onEvent(IOSession me, int evtType, Object arg1)
	{
	}
	
	@Override
	public void onClosed(IOError error, IOSession me)
	{
	}
	
	@Override
	public void onError(IOError error, IOSession me)
	{
	}
	
	@Override
	public void onTimeout(IOError error, IOSession me)
	{
	}
	
	@Override
	public void onReset(IOError error, IOSession me)
	{
	}
}
