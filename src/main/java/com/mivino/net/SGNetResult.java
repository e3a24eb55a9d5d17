package com.mivino.net;

public enum SGNetResult
{
	HR_SUCCESS,
	HR_UNKNOW,
	HR_ERROR
}
