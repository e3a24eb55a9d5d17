package com.mivino.ioframe;

public interface IOService
{
	boolean start(int count, boolean flag, int value);
	void stop();
	IOSession createSession(IOSessionType type, Handler2 handler);
	IOSession createSession(IOSessionType type, String address, int port, Handler2 handler, int reserved);
	void closeSession(IOSession session);
	IOSession getSession(int sessionId);
}
