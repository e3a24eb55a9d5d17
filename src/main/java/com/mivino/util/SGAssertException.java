package com.mivino.util;

public class SGAssertException extends RuntimeException
{
	public SGAssertException(String msg)
	{
		super(msg);
	}
}
