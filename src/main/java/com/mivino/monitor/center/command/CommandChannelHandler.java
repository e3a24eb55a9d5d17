/*
 * Manages the command connection to a DVS center over a TCP session, and a UDP probe that
 * broadcasts to find devices once a server registration succeeds. login creates the session and
 * connects. onConnect then sends a version request on operation 4116. handleVersionResponse
 * answers a good reply with a request on operation 4096, whose replies dispatchResponse handles:
 * it starts heartbeats, turns on reconnection and schedules the periodic broadcast. Disconnects,
 * errors and timeouts go through handleDisconnect, which either posts a delayed reconnect event or
 * tells the outlet and resets everything. The public methods, IO callbacks and timer task all lock
 * the same handler instance, so they share commandSession, the timer and the counters.
 */
package com.mivino.monitor.center.command;

import android.util.Log;

import com.mivino.ioframe.DefaultIoHandler;
import com.mivino.ioframe.IOError;
import com.mivino.ioframe.Handler2;
import com.mivino.ioframe.IOService;
import com.mivino.ioframe.IOSession;
import com.mivino.ioframe.IOSessionType;
import com.mivino.lang.ExpandableBuffer;
import com.mivino.lang.SerialBuffer;
import com.mivino.monitor.center.CM_Protocol;
import com.mivino.monitor.center.outlet.CM_DVS_Center_Error;
import com.mivino.monitor.center.outlet.OutletManager;
import com.mivino.monitor.util.AddressUtil;
import com.mivino.net.SGNetResult;
import com.mivino.util.Assertions;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

//类 CommandChannelHandler 用于处理与DVS的交互
public class CommandChannelHandler extends DefaultIoHandler {
	private final OutletManager outlet;
    /**
     * Current TCP session; each callback first checks the session it gets against this one, and
     * closes any other session instead of handling it.
     */
    private IOSession commandSession = null;
    /**
     * userName and userType are kept by login so that reconnect event 2 can log in again with the
     * same credentials.
     */
    private String userName = null;
    private Short userType = 0;
    private boolean registered = false;	//表示为首次登录，还是网络中断重连
    private int retryCount = 0;	//重连次数计数
    private DvsBroadcaster broadcaster = null;
    /**
     * Daemon timer for the repeated broadcast; it is created only once while non-null and is
     * cancelled and cleared by logout.
     */
    private Timer checkTimer;
    /**
     * Set to true when a server registration reply (type 3) reports success; it decides whether a
     * lost connection posts a reconnect or ends in restart.
     */
    public boolean reconnectEnabled = false;
    public boolean connected = false;
	private IOService ioService;

    private String logTag =  "CM_CommandChannelHandler";

    private DvsBroadcaster getBroadcaster() {
		return broadcaster;
	}

	/**
	 * Wraps one UDP session, created on the device manager's connection handler, used to send one
	 * device discovery probe; the timer task builds a new one for each broadcast and closes the
	 * one before it.
	 */
	class DvsBroadcaster {
    	private IOService udpService;
    	private IOSession udpSession = null;
    	
    	public DvsBroadcaster() {
    		Handler2 handler = outlet.getDeviceManager().getConnectionHandler();
    		udpService = outlet.getConnection();
    		udpSession = udpService.createSession(IOSessionType.IST_UDP, handler);
    	}
    	
    	public void close() {
    		if(udpService != null) {
    			udpService.closeSession(udpSession);
    		}
    	}
    	
        synchronized public int broadcast()    {
        	InetAddress addr = null;
        	if(udpSession != null) {
        		try {
        			// The target address comes from the mivino.broadcast.address system property
        			// and falls back to the limited broadcast address. A name that cannot be
        			// resolved leaves addr null, and then nothing is sent, but success is still
        			// returned.
        			addr = InetAddress.getByName(System.getProperty("mivino.broadcast.address", "255.255.255.255"));
        		} catch (UnknownHostException e) {
        			e.printStackTrace();
        		}
        		if(addr != null) {
                    // The device manager's serial numbers are cleared before each probe goes out.
                    outlet.getDeviceManager().clearSerialNumbers();
                    
                    InetSocketAddress addressTo = new InetSocketAddress(addr, 5002);
                    ExpandableBuffer ekb = new ExpandableBuffer();
                    ekb.allocateDefault();
                    ekb.writeTruncatedShort(101);
                    ekb.writeTruncatedShort(4);
                    ekb.writeInt(4008);
                    udpSession.cancelTimer(4);
                    // The probe is the bytes written so far, from the buffer's offset up to its
                    // position, sent to port 5002.
                    udpSession.sendTo(addressTo, ekb.getBuffer(), ekb.getOffset(), ekb.getPosition());
                    udpSession.scheduleUnrecvTimeout(3000);
        		}
        	}
            return CM_DVS_Center_Error.valueOf(CM_DVS_Center_Error.CM_DCE_OPERATE_SUCCESS);
        }
    }



    public CommandChannelHandler(OutletManager outlet) {
		this.outlet = outlet;
	}

	/**
	 * Returns a status code and not the connection result: success means only that connect was
	 * started, and onConnect reports the outcome later. Session creation is tried twice before it
	 * gives up.
	 */
	synchronized public int login(String userName, Short userType) {
		this.ioService = this.outlet.getConnection();
    	Log.i("", "login ioService is null = " + (ioService == null));
    	commandSession = ioService.createSession(IOSessionType.IST_TCP, this);
    	Log.i("", "login commandSession is null = " + (commandSession == null));
        if(commandSession == null)
        {
        	synchronized (this) {
        		commandSession = ioService.createSession(IOSessionType.IST_TCP, this);
			}
        }
        Log.i("", "login commandSession is null = " + (commandSession == null));
        if(commandSession == null)
        {
        	Log.i("", "login commandSession=null");
            return CM_DVS_Center_Error.valueOf(CM_DVS_Center_Error.CM_DCE_OPERATE_FAILED);
        }
        
        this.userName = userName;
        this.userType = userType;
        Log.i("", "login " + userName + " " + userType);
        // userType is widened to an unsigned value, so Short -1 becomes 65535.
        if (!commandSession.connect(userName, userType & 0xFFFF, 0L))
        {
        	// Clearing the session on failure makes sendPacket return failed and makes later
        	// callbacks reject the stale session.
        	commandSession = null;
            return CM_DVS_Center_Error.valueOf(CM_DVS_Center_Error.CM_DCE_OPERATE_FAILED);
        }
        return CM_DVS_Center_Error.valueOf(CM_DVS_Center_Error.CM_DCE_OPERATE_SUCCESS);
    }

    synchronized public int logout() {
        // The broadcaster and timer are torn down first. When a command session exists, it is
        // then closed and success is returned.
        if(broadcaster != null) {
            broadcaster.close();
            broadcaster = null;
        }
        if(checkTimer != null) {
            checkTimer.cancel();
            checkTimer = null;
        }
        if (commandSession != null) {
            // commandSession is not cleared here, so a login that follows, as in event 2, replaces
            // it.
            commandSession.setCloseReason(1);
            outlet.getConnection().closeSession(commandSession);
            return CM_DVS_Center_Error.valueOf(CM_DVS_Center_Error.CM_DCE_OPERATE_SUCCESS);
        }
        return CM_DVS_Center_Error.valueOf(CM_DVS_Center_Error.CM_DCE_OPERATE_FAILED);
    }
    
    /**
     * data must leave four bytes free at its start, because writeCommand writes the header at
     * index 0 and sends length + 4 bytes starting at offset.
     */
    synchronized public int sendPacket(int operation, byte[] data, int offset, int length) {
        if (commandSession != null) {
            return writeCommand(commandSession, operation, data, offset, length, 0L);
        }
        return CM_DVS_Center_Error.valueOf(CM_DVS_Center_Error.CM_DCE_OPERATE_FAILED);
    }

    
    @Override
    synchronized public void onConnect(IOError ior, IOSession ios) {
        if (commandSession == null || !ios.equals(commandSession)) {
            ioService.closeSession(ios);
            return ;
        }

        if (IOError.SUCCESS == ior) {
        	
        	// The first four bytes are skipped to leave room for the header, and the length passed
        	// is the position minus those four bytes.
        	ExpandableBuffer ekb = new ExpandableBuffer();
            ekb.allocateDefault();
            
            ekb.skip(4);
            CM_Protocol protocol = new CM_Protocol(CM_Protocol.CM_VersionDetectProtocol.CM_PDU_VERSION_DETECT_REQUEST.ordinal(),0L);
            protocol.serializeTo(ekb);
            ekb.writeCompactString(outlet.getTag());
            ekb.writeInt(107);
            
            outlet.getCoreModule().sendPacket(4116, ekb.getBuffer(), ekb.getOffset(), ekb.getPosition() - 4);
            
            // After the request is sent, a 30-second send timeout is armed, so a server that never
            // answers ends in onTimeout.
            ios.cancelTimer(4);
            ios.scheduleSendTimeout(30*1000); 
        }
        else{
        	// A connect timeout retries only when reconnection is on. When the retry budget is
        	// used up, the outlet gets a type 1000 notice with errno 0. Any other failure gives a
        	// type 999 notice carrying CM_CONNECT_ERROR.
        	if (ior == IOError.TIMEOUT && reconnectEnabled) { 
	        	if(!tryReconnect(ios)) {
		            CM_Protocol protocol = new CM_Protocol(1000 ,0L);
		            sendProtocol(ios.getSessionId(), 4096, protocol,0);
	        	}
	        } else {
                CM_Protocol protocol = new CM_Protocol(999 ,0L);
                sendProtocol(ios.getSessionId(), 4096, protocol,CM_DVS_Center_Error.valueOf(CM_DVS_Center_Error.CM_CONNECT_ERROR));
	        }
        }
    }
    
    @Override
    synchronized public void onError(IOError ioe, IOSession ios) {
        if (commandSession == null || !ios.equals(commandSession)) {
            ioService.closeSession(ios);
            return ;
        }
        //disconnect
        handleDisconnect(ios);
    }

    /**
     * Posts reconnect event 2 after 3 s while retryCount is at most 15. Event 2 adds one each time
     * and a successful registration resets it, so there are 16 tries in a row (counts 0 to 15)
     * before this returns false.
     */
    private boolean tryReconnect(IOSession ios)
    {
    	if(retryCount <= 15) {
    		ios.post(2, 3000, Integer.valueOf(0), true);//send reconnect event
    		return true;
        }
    	return false;
    }

    /**
     * Here the incoming TCP bytes are split into frames: a two-byte operation, then a two-byte
     * body size, then the body. It returns the number of bytes used, or 0 to wait for more. For
     * example, a size of 10 with a limit of 12 returns 0, and with a limit of 14 or more it
     * dispatches and returns 14.
     */
    @Override
    synchronized public int onSend(IOError ior, IOSession ios, byte[] data, int pos, int limit) {
        if (commandSession == null || !ios.equals(commandSession)) {
            ioService.closeSession(ios);
            return 0;
        }
        
        Assertions.assertTrue(ios.getType() == IOSessionType.IST_TCP);

        int operation = SerialBuffer.readUnsignedShort(data, pos);
        int size = SerialBuffer.readUnsignedShort(data, pos + 2);
        if (limit < size + 4) {
            ios.cancelTimer(size + 4);
            return 0;
        }
        
        dispatchResponse(ios, operation, data, pos + 4, size);
        ios.cancelTimer(4);
        return size + 4;
    }

    /**
     * Events come from ios.post: event 1 builds and sends a heartbeat, and event 2 runs one
     * reconnect attempt.
     */
    @Override
    synchronized public void onEvent(IOSession ios, int event, Object param) {
        if (commandSession == null || !ios.equals(commandSession)) {
            ioService.closeSession(ios);
            return ;
        }

        switch (event) {
            case 1: // heartbeat
                // The heartbeat body is the heartbeat request ordinal and the current time,
                // written after the four bytes kept for the header. The body length is the
                // position minus those 4 bytes.
                byte[] buffer = new byte[32];
                SerialBuffer sb = new SerialBuffer(buffer, 0, 32, false);
                sb.skip(4);
                sb.writeTruncatedShort(CM_Protocol.CM_HeartbeatProtocol.CM_PDU_DVS_HEART_BEAT_REQUEST.ordinal());
                sb.writeLong(System.currentTimeMillis());
                
                writeCommand(ios, 4098, sb.getBuffer(), 0, sb.getPosition()-4, 0L);
                break;
            case 2: // reconnect
            	// retryCount goes up before the new login, and tryReconnect compares it against
            	// its limit of 15.
            	retryCount++;
            	logout();
            	login(userName, userType); 
            	break;
        }
    }
    
	/**
	 * Any disconnect clears registered. With reconnection on, a retry is posted, or the outlet
	 * gets a type 1000 notice once retries run out. With it off, the outlet gets a type 1001
	 * notice and restart tears everything down.
	 */
	private void handleDisconnect(IOSession ios) {
        registered = false;
        if (reconnectEnabled) {
            if (!tryReconnect(ios)) {
                CM_Protocol protocol = new CM_Protocol(1000, 0L);
                sendProtocol(ios.getSessionId(), 4096, protocol, CM_DVS_Center_Error.valueOf(CM_DVS_Center_Error.CM_DCE_OPERATE_SUCCESS));
            }
        } else {
            CM_Protocol protocol = new CM_Protocol(1001, 0L);
            sendProtocol(ios.getSessionId(), 4096, protocol, CM_DVS_Center_Error.valueOf(CM_DVS_Center_Error.CM_DCE_OPERATE_SUCCESS));
            restart();
        }
    }

    @Override
    synchronized public void onTimeout(IOError ioe, IOSession ios) {
    	handleDisconnect(ios);
    }

    @Override
    synchronized public void onReset(IOError ioe, IOSession ios) {
        if (commandSession == null || !ios.equals(commandSession)) {
            ioService.closeSession(ios);
            return ;
        }
        handleDisconnect(ios);
    }

    /**
     * Builds a fixed 18-byte body (the protocol header, then errno) and hands it to the outlet as
     * a local message for operation 4096 on the given session id; nothing is written to the
     * network.
     */
    private SGNetResult sendProtocol(int iosID, int operation, CM_Protocol protocol, int errno) {
        byte[] data = new byte[12 + 6];
        SerialBuffer sb = new SerialBuffer(data, 0, data.length, false);
        protocol.serializeTo(sb);
        sb.writeInt(errno);
        
        return outlet.dispatch(iosID, operation, data, 0, data.length);
    }
    

    /**
     * Fills in the 4-byte header at indexes 0 and 2 of the array (operation, then body length) and
     * sends limit + 4 bytes from pos; callers build their bodies after four reserved bytes,
     * starting at index 0.
     */
    private int writeCommand(IOSession ios, int operation, byte[] data, int pos, int limit, long param2) {
        SerialBuffer sb = new SerialBuffer(data, pos, limit, true);
        
        ExpandableBuffer.putTruncatedShort(sb.getBuffer(), 0, operation);
        ExpandableBuffer.putTruncatedShort(sb.getBuffer(), 2, limit);

        if (ios.send(data, pos, limit + 4, param2)) {
            return CM_DVS_Center_Error.valueOf(CM_DVS_Center_Error.CM_DCE_OPERATE_SUCCESS);
        } else {
            return CM_DVS_Center_Error.valueOf(CM_DVS_Center_Error.CM_DCE_OPERATE_FAILED);
        }
    }


    /**
     * Operation 4096 replies are read by protocol type and then passed on to the outlet. Heartbeat
     * replies (4098) and unknown operations are used up here. Version replies (4116) go to
     * handleVersionResponse.
     */
    private SGNetResult dispatchResponse(IOSession ios, int operation, byte[] data, int pos, int limit) {
        SerialBuffer sb;
        switch (operation) {
        	case 4096 :
            	sb = new SerialBuffer(data, pos, limit, true);
            	CM_Protocol protocol = new CM_Protocol();
            	protocol.serializeFrom(sb);
                switch (protocol.getType()) {
                    case 1: {
                        int index = sb.readInt();
						if (CM_DVS_Center_Error.CM_DCE_OPERATE_SUCCESS == CM_DVS_Center_Error.valueOf(index)) {
                            // On a successful type 1 reply, heartbeat event 1 is posted after 2 s
                            // and a 30-second receive timeout is armed, so a server that goes
                            // quiet leads to onTimeout.
                            ios.post(1, 2000, Integer.valueOf(0), false);
                            ios.scheduleUnrecvTimeout(30 * 1000);
                            return outlet.dispatch(ios.getSessionId(), operation, data, pos, limit);
                        }else{
                            if( CM_DVS_Center_Error.CM_DCE_USER_HAVE_INLINE == CM_DVS_Center_Error.valueOf(index) ) //重复登陆
                            {
                            	if(ios != null && reconnectEnabled) {
                            		// The reconnect waits 31 s here, longer than the usual 3 s
                            		// retry delay.
                            		ios.post(2, 31*1000, Integer.valueOf(0), true);//send reconnect event
                            	}
                            }
                        }
                        return outlet.dispatch(ios.getSessionId(), operation, data, pos, limit);
                    }
                    case 3: {
                        int index = sb.readInt();
						if (CM_DVS_Center_Error.CM_DCE_OPERATE_SUCCESS == CM_DVS_Center_Error.valueOf(index)) //有新的DVS服务器成功注册
                        {
                            reconnectEnabled = true;
                        registered = true;
                        retryCount = 0;
                        if (checkTimer == null) {
                            // The timer is a daemon thread and the task runs first with no delay,
                            // then every 30 s.
                            final Timer timer = new Timer("dvsCheck", true);
                            checkTimer = timer;
                            TimerTask broadcastTask = new TimerTask() {
                                @Override
                                public void run() {
                                    synchronized (CommandChannelHandler.this) {
                                        // The task takes the handler's own lock and stops if
                                        // logout has cancelled or replaced the timer it belongs
                                        // to, so a run that is already under way does not
                                        // broadcast after teardown.
                                        if (checkTimer != timer) {
                                            return;
                                        }
                                        if (broadcaster != null) {
                                            broadcaster.close();
                                            broadcaster = null;
                                        }
                                        broadcaster = new DvsBroadcaster();
                                        getBroadcaster().broadcast();
                                    }
                                }
                            };
                            checkTimer.schedule(broadcastTask, 0L, 30 * 1000L);
                        }
                    }
                    }
                    // A type 3 reply, whether successful or not, is passed on to the outlet like
                    // any other type.
                    return outlet.dispatch(ios.getSessionId(), operation, data, pos, limit);
                    default: {
                        return outlet.dispatch(ios.getSessionId(), operation, data, pos, limit);
                    }
                }
            case 4098: {
            	sb = new SerialBuffer(data, pos, limit, true);
                sb.readUnsignedInt();
                CM_Protocol.CM_HeartbeatProtocol.CM_PDU_DVS_HEART_BEAT_RESPONSE.ordinal();
            }

            return SGNetResult.HR_SUCCESS;

	// 下列指令转发给outlet
	case 4097:
	case 4099:
	case 4100:
	case 4115:
		return outlet.dispatch(ios.getSessionId(), operation, data, pos, limit);

	// Replies to the version request sent from onConnect.
	case 4116:
		return handleVersionResponse(ios, operation, data, pos, limit);

	default:
		return SGNetResult.HR_SUCCESS;
        }
    }

	/**
	 * When the reply is a version detect response with success, this sends the type 0 request on
	 * operation 4096 with the client id and the command session's remote address and port. Any
	 * other reply tells the outlet about a version error, using type 1.
	 */
	private SGNetResult handleVersionResponse(IOSession ios, int operation,
    		byte[] data, int pos, int limit) {
        SerialBuffer sb = new SerialBuffer(data, pos, limit, true);
        CM_Protocol protocol = new CM_Protocol();
        protocol.serializeFrom(sb);
        if (CM_Protocol.CM_VersionDetectProtocol.CM_PDU_VERSION_DETECT_RESPONSE.ordinal() == protocol.getType())
        {
            int errno = sb.readInt();
            if (CM_DVS_Center_Error.CM_DCE_OPERATE_SUCCESS == CM_DVS_Center_Error.valueOf(errno))
            {
            	ExpandableBuffer ekb = new ExpandableBuffer();
                ekb.allocateDefault();
                
                ekb.skip(4);
                CM_Protocol protocol1 = new CM_Protocol(0,0L);
                protocol1.serializeTo(ekb);
                ekb.writeCompactString(outlet.getClientId());
                // The remote address is taken as raw bytes and formatted by AddressUtil; this
                // assumes commandSession still has an InetSocketAddress.
                ekb.writeCompactString(AddressUtil.convertAddress(((InetSocketAddress)commandSession.getSocketAddress()).getAddress().getAddress()));
                ekb.writeTruncatedShort(((InetSocketAddress)commandSession.getSocketAddress()).getPort());
                
                outlet.getCoreModule().sendPacket(4096, ekb.getBuffer(), ekb.getOffset(), ekb.getPosition() - 4);
                
                return SGNetResult.HR_SUCCESS;
            }
        }
        
        // This notice reuses type 1, the same type the success branch of dispatchResponse matches,
        // so the outlet sees the version error as a type 1 reply carrying CM_DCE_ERR_VERSION.
        CM_Protocol protocol2 = new CM_Protocol(1,0L);
        sendProtocol(ios.getSessionId(), 4096, protocol2, CM_DVS_Center_Error.valueOf(CM_DVS_Center_Error.CM_DCE_ERR_VERSION));

    	return SGNetResult.HR_SUCCESS;
    }
    

	/**
	 * Logs out and resets the retry budget; it is not synchronized on its own and is reached from
	 * handleDisconnect while a caller holds the handler lock.
	 */
	public void restart() 
	{
		logout();
        retryCount = 0;
    }
}
