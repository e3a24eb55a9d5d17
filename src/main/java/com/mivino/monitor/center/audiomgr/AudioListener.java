package com.mivino.monitor.center.audiomgr;

/**
 * The screen that listens to a channel's audio.
 */
public interface AudioListener {
}
