/*
 * Creates the handler modules and a selector-based network service, then passes each incoming
 * packet to the modules. connect builds every missing module once and starts the I/O service only
 * on its first call. It registers every module except the command channel handler in a list.
 * dispatch resolves the session for a connection id and hands the packet to each listed module in
 * registration order. close releases video, restarts the command channel handler through stop,
 * then stops the I/O service, so connect must have run first.
 */
package com.mivino.monitor.center.outlet;

import com.mivino.ioframe.IOService;
import com.mivino.ioframe.IOSession;
import com.mivino.ioframe.SelectorIOFrame;
import com.mivino.monitor.center.OutletModule;
import com.mivino.monitor.center.control.DvsControlHandler;
import com.mivino.monitor.center.audiomgr.AudioManager2;
import com.mivino.monitor.center.command.CommandChannelHandler;
import com.mivino.monitor.center.c.UserSession;
import com.mivino.monitor.center.devmgr.DeviceManager;
import com.mivino.monitor.center.videomgr.VideoManager;
import com.mivino.net.SGNetResult;
import com.mivino.util.Callback2;

import java.util.ArrayList;

public class OutletManager {
	/**
	 * Modules that dispatch hands each packet to, in the order connect adds them; the command
	 * channel handler is held in its own field and is not added here.
	 */
	private ArrayList<OutletModule> modules = null;
	
	private IOService connection = null;
	private EmptyListener listener = null;
	
	private String clientId = "";
	private String sessionId = "";
	private String authToken = "";
	private short version = 0;
	
	private CommandChannelHandler coreModule = null;
	private DvsControlHandler deviceModule = null;
	private UserSession transportModule = null;
	private DeviceManager deviceManager = null;
	private VideoManager videoManager = null;
	private AudioManager2 audioManager = null;
	
	class EmptyListener implements Callback2 {
		@Override
		public void onTimer(long id, Object obj, Object result, long len) {
		}
	}
	
	/**
	 * Each module and the listener are created only while their field is null, so a repeated call
	 * adds nothing. Returns the result of starting the I/O service on the first call, and false on
	 * any later call because the connection already exists.
	 */
	public synchronized boolean connect(int nNetworkThreadCount, int nVideoThreadCount) {
		if(modules == null) {
			modules = new ArrayList<OutletModule>();
		}
		
		if(coreModule == null) {
			coreModule = new CommandChannelHandler(this);
		}
		
		if(deviceModule == null) {
			deviceModule = new DvsControlHandler(this);
			modules.add(deviceModule);
		}
		
		if(transportModule == null) {
			transportModule = new UserSession(this);
			modules.add(transportModule);
		}
		
		if(deviceManager == null) {
			deviceManager = new DeviceManager(this);
			modules.add(deviceManager);
		}
		
		if(videoManager == null) {
			videoManager = new VideoManager(this, nVideoThreadCount);
			modules.add(videoManager);
		}
		
		if(audioManager == null) {
			audioManager = new AudioManager2(this);
			modules.add(audioManager);
		}
		
		if(listener == null) {
			listener = new EmptyListener();
		}
		
		if(connection == null) {
			connection = SelectorIOFrame.factory.create();
			return connection.start(nNetworkThreadCount, false, 0);
		}
		
		return false;
	}
	
	/**
	 * Needs a prior connect, since videoManager and connection are null until then; video is
	 * released before stop restarts the core module and the I/O service is stopped.
	 */
	public void close() {
		videoManager.release();
		stop();
		connection.stop();
	}
	

	public String getTag() {
		return CM_Constants.TAG;
	}
	
	public IOService getConnection() {
		return connection;
	}
	
	public void setClientId(String uid) {
		clientId = uid;
	}
	
	public String getClientId() {
		return clientId;
	}
	
	public void setSessionId(String sid) {
		sessionId = sid;
	}
	
	public String getSessionId() {
		return sessionId;
	}
	
	public void setAuthToken(String auth) {
		authToken = auth;
	}
		
	public void setVersion(short ver) {
		version = ver;
	}
	
	public void stop() {
		getCoreModule().restart();
	}

	public CommandChannelHandler getCoreModule() {
		return coreModule;
	}
	
	public DvsControlHandler getDeviceModule() {
		return deviceModule;
	}
	
	public UserSession getTransportModule() {
		return transportModule;
	}

	/**
	 * Returns the same UserSession object as getTransportModule.
	 */
	public UserSession getUserPermission() {
		return transportModule;
	}
	
	public DeviceManager getDeviceManager() {
		return deviceManager;
	}
	
	public VideoManager getVideoManager() {
		return videoManager;
	}
	
	public AudioManager2 getAudioManager() {
		return audioManager;
	}
	
	
	public SGNetResult dispatch(int connId, int protId, byte[] buffer, int offset, int len) {
		// The local session shadows the connection field, so the field is reached through this.
		IOSession connection = this.connection.getSession(connId);
		// Every listed module sees every packet whatever its protocol id, and the method reports
		// HR_SUCCESS regardless of what the modules do.
		for(int i=0; i<modules.size(); ++i) {
			OutletModule module = modules.get(i);
			module.handlePacket(connection, protId, buffer, offset, len);
		}
		
		return SGNetResult.HR_SUCCESS;
	}
	
}
