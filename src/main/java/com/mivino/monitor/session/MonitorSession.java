package com.mivino.monitor.session;

/**
 * The monitoring session a group, device or channel belongs to (none is kept yet).
 */
public class MonitorSession {
}
