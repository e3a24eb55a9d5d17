package com.mivino.util;

/**
 * One MessageQueue entry.
 */
public final class Message2
{
	public int what;
	public Object obj;
	public long arg;
}
