package com.mivino.ioframe;

public interface IOFrameFactory
{
	IOService create();
}
