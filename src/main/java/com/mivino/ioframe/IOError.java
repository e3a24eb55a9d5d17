package com.mivino.ioframe;

public enum IOError
{
	SUCCESS,
	FAIL,
	TIMEOUT
}
