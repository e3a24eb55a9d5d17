package com.mivino.util;

/**
 * Packs two ints into one long key (session id high, event low) and writes bytes as hex.
 */
public final class IdCodec
{
	public static long pack(int high, int low)
	{
		return ((long)high << 32) | (low & 0xFFFFFFFFL);
	}

	public static int high(long key)
	{
		return (int)(key >>> 32);
	}

	public static int low(long key)
	{
		return (int)key;
	}

	public static String toHex(byte b)
	{
		return String.format("%02x", b & 0xFF);
	}
}
