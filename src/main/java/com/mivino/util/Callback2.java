package com.mivino.util;

/**
 * Called by TaskScheduler when a task's time comes.
 */
public interface Callback2
{
	void onTimer(long key, Object arg0, Object arg1, long interval);
}
