package com.mivino.util;

/**
 * Packs two ints into one long key (session id high, event low), writes bytes as hex and turns
 * RUDP session key bytes back into the key.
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

	/**
	 * A session key as sent on the wire (its ASCII bytes) back to the key string.
	 */
	public static String encode(byte[] key)
	{
		return new String(key, java.nio.charset.Charset.forName("US-ASCII"));
	}
}
