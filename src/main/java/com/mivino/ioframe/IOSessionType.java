package com.mivino.ioframe;

/**
 * The ordinal is stored in bits 16-23 of a session id.
 */
public enum IOSessionType
{
	IST_TCP,
	IST_UDP,
	IST_ACCEPT_TCP,
	IST_RUDP,
	IST_ACCEPT_RUDP,
	IST_UNKNOW
}
