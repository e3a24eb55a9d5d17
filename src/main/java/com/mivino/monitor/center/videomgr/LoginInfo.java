package com.mivino.monitor.center.videomgr;

/**
 * Where a channel's video is served, from the center's connect reply.
 */
public class LoginInfo {
	private String address;
	private int port;
	private String ip;
	private String externalIp;
	private String sessionKey;

	public LoginInfo(String address, int port, String ip, String externalIp, String sessionKey) {
		update(address, port, ip, externalIp, sessionKey);
	}

	public void update(String address, int port, String ip, String externalIp, String sessionKey) {
		this.address = address;
		this.port = port;
		this.ip = ip;
		this.externalIp = externalIp;
		this.sessionKey = sessionKey;
	}

	public String getAddress() {
		return address;
	}

	public int getPort() {
		return port;
	}

	public String getSessionKey() {
		return sessionKey;
	}
}
