/*
 * Runs one live audio listen at a time over a separate TCP session. startListen stores a
 * ListenInfo and sends a 0x1004 type-5 request on the center connection. The type-6 reply
 * (handlePacket to handleStartListenResp) supplies a session id, host and port, and an audio
 * session is then opened with this object as its Handler2. On connect it sends 0xD1 with the
 * session id, and onSend unpacks framed incoming data (inflating frames under command 0xFFFF) and
 * dispatches 0xD2, 0xD3 and 0x04. A successful 0xD2 starts heartbeats and the AudioPlayer, and
 * each 0xD3 body is fed to the player. channelInfo, currentSession and listening are shared state,
 * changed under stateLock; stopListen or a new startListen tears them down.
 */
package com.mivino.monitor.center.audiomgr;

import android.util.Log;

import com.mivino.ioframe.Handler2;
import com.mivino.ioframe.IOError;
import com.mivino.ioframe.IOService;
import com.mivino.ioframe.IOSession;
import com.mivino.ioframe.IOSessionType;
import com.mivino.lang.ExpandableBuffer;
import com.mivino.lang.SerialBuffer;
import com.mivino.monitor.center.CM_Protocol;
import com.mivino.monitor.center.OutletModule;
import com.mivino.monitor.center.outlet.CM_Constants;
import com.mivino.monitor.center.outlet.CM_DVS_Center_Error;
import com.mivino.monitor.center.outlet.OutletManager;
import com.mivino.monitor.util.CM_Channel;
import com.mivino.net.SGNetResult;

import java.net.SocketAddress;
import java.util.Timer;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * <b>语音管理接口</b></p>
 * */
public class AudioManager2  implements Handler2, OutletModule {

    /**
     * One AudioPlayer is made per manager and reused for every listen; only its start3 and stop
     * calls change between listens.
     */
    public AudioManager2(OutletManager outlet){
        this.outlet = outlet;
        player = new AudioPlayer();
    }
    
    //----------------------------------------------------------
    // 中心消息处理
    //----------------------------------------------------------
    @Override
    public SGNetResult handlePacket(
            IOSession        session,
            int               cmd,
            byte[]           data, 
            int               offset,
            int               length)
    {
        // Only command 0x1004 is handled. The CM_Protocol header is parsed first, and the body
        // offset passed on is the header end position plus the packet offset. Type 6 is the
        // start-listen reply, type 8 gets null back, and any other type or command yields
        // HR_UNKNOW.
        if (cmd == 0x1004) {
            SerialBuffer buf = new SerialBuffer(data, offset, length, true);
            CM_Protocol pdu = new CM_Protocol();
            pdu.serializeFrom(buf);
            int type = pdu.getType();
            if (type == 6) {
                return handleStartListenResp(pdu, session, buf.getBuffer(), buf.getPosition() + offset, length);
            }
            if (type == 8) {
                return handleUnknownPdu(pdu, session, buf.getBuffer(), buf.getPosition() + offset, length);
            }
        }
        return SGNetResult.HR_UNKNOW;
    }

    private SGNetResult handleStartListenResp(
            CM_Protocol pdu,
            IOSession session,
            byte[] data,
            int offset,
            int length) {
        // Body layout, read in this fixed order: int result (nonzero means failure and nothing
        // changes), compact session id string, channel record, compact host string, unsigned short
        // port, dedicated flag.
        SerialBuffer buf = new SerialBuffer(data, offset, length, true);
        if (buf.readInt() != 0) {
            return SGNetResult.HR_ERROR;
        }
        String sessionId = buf.readCompactString();
        CM_Channel.ChannelRecord record = new CM_Channel.ChannelRecord();
        record.serializeFrom(buf);
        String host = buf.readCompactString();
        int port = buf.readUnsignedShort();
        boolean dedicated = buf.readFlag();
        // The reply is accepted only for the channel that startListen stored, compared by channel
        // id. A reply for a channel that stopListen cleared or a newer startListen replaced is
        // logged and rejected.
        synchronized (stateLock) {
            if (null == channelInfo || null == channelInfo.channel
                    || channelInfo.channel.getChannelId() != record.getChannelId()) {
                Log.e(logTag, "channel id error channelid = "
                        + (null == channelInfo || null == channelInfo.channel ? null : channelInfo.channel.getChannelId())
                        + " channelID'id = " + record.getChannelId());
                return SGNetResult.HR_ERROR;
            }
            channelInfo.sessionId = sessionId;
            channelInfo.host = host;
            channelInfo.port = port;
            channelInfo.dedicated = dedicated;
            // listening turns true on this reply, before the audio connection exists, so
            // isListening reports true from this point on.
            this.listening = true;
            // Any earlier audio session is closed first so that at most one is open. The new one
            // has this object as its handler, so its connect, reset and data callbacks come back
            // to this class.
            if (null != currentSession) {
                closeSession(currentSession);
            }
            currentSession = openSession(this);
            currentSession.connect(host, port, 0L);
        }
        return SGNetResult.HR_SUCCESS;
    }
    
    //----------------------------------------------------------
    // 语音监听功能接口
    //----------------------------------------------------------
    
    public SGNetResult startListen(
            CM_Channel channel,
            CM_Constants.UI_MODULE_ID uiModuleID,
            AudioListener pListenRealTimeData){
        // A listen is a two-step exchange: this method only sends the request, and the type-6
        // reply handled in handleStartListenResp completes it. A null channel gives HR_ERROR.
        if(null == channel){
            return SGNetResult.HR_ERROR;
        }      
        synchronized (stateLock) {
            // A second listen on the same channel (same global id) is refused with HR_ERROR. A
            // different channel first tears down the old listen the same way stopListen does, so
            // only one listen exists at a time.
            if (null != channelInfo) {
                if (null != channelInfo.channel
                &&  channelInfo.channel.getGlobalId()==channel.getGlobalId()) {
                    return SGNetResult.HR_ERROR;
                } else {
                    player.stop();
                    sendStopListen(channelInfo, uiModuleID);
                    this.listening = false;                
                    channelInfo = null;
    
                    if (null != currentSession) {
                            closeSession(currentSession);
                    }
                }

            }                
            // Only the channel, module and listener are known now. Session id, host and port stay
            // null until the reply arrives, which is why reconnect does nothing before then.
            channelInfo = new ListenInfo();
            channelInfo.dedicated = false; // 有登录初始化
            channelInfo.moduleId = uiModuleID;
            channelInfo.channel = channel;
            channelInfo.listener = pListenRealTimeData;
        }
        ExpandableBuffer buf = new ExpandableBuffer();
        buf.allocateDefault();
        // Four bytes are left free in front of the body, and the length passed on is the position
        // minus those four, that is the body length alone.
        buf.skip(4);
                
        {
            // Type 5 is the start request, and the UI module ordinal goes into the header's
            // session id slot. Type 7 in sendStopListen uses the same layout.
            CM_Protocol pdu = new CM_Protocol(
                    5,
                    uiModuleID.ordinal()
                    );

            pdu.serializeTo(buf);
        }
        
        CM_Channel.ChannelRecord record = 
                new CM_Channel.ChannelRecord(channel);            
        
        record.serializeTo(buf);
        // 是否比使用专用线路。
        buf.writeBoolean(!channel.isDeviceOpened());

        // The request goes out on the center connection, not the audio session. Its send result is
        // not checked, so HR_SUCCESS only means the request was built and handed over.
        outlet.getCoreModule().sendPacket((int)0x1004, buf.getBuffer(), buf.getOffset(), buf.getPosition() - 4);

        Log.i("AudioTest", "startListen success");
        
        return SGNetResult.HR_SUCCESS;
    }
    
    public SGNetResult stopListen(
            CM_Channel channel,
            CM_Constants.UI_MODULE_ID uiModuleID) {
        if(null == channel){
            return SGNetResult.HR_ERROR;
        }        
  
        synchronized (stateLock) {
            // Stopping requires a match by global id with the current listen; otherwise nothing
            // changes and HR_ERROR is returned. Playback stops and the stop request is sent before
            // channelInfo is cleared, because sendStopListen reads its channel and session id.
            if (null == channelInfo || null == channelInfo.channel
                    || channelInfo.channel.getGlobalId()!=channel.getGlobalId()) {
                    return SGNetResult.HR_ERROR;
            }            

            player.stop();
            sendStopListen(channelInfo, uiModuleID);

            this.listening = false;
            channelInfo = null;

            if (null != currentSession) {
                    closeSession(currentSession);
            }
        }
        return SGNetResult.HR_SUCCESS;
    }
    
    //---------------------------------------------------------
    // Handler2 接口
    //---------------------------------------------------------
    @Override
    public void onConnect(IOError error, IOSession session)
    {
        // 连接成功，准备发送数据
        Log.i(logTag, "onConnect error = "+ error);
        // On success the audio session announces itself with message 0xD1, which carries the
        // session id taken from the type-6 reply.
        if(error == IOError.SUCCESS){
            synchronized (stateLock) {
                // stopListen can clear channelInfo between the connect call and this callback; in
                // that case nothing is sent.
                if(channelInfo == null){
                    System.out.print(logTag+"onConnect connectInfo==null "+"\n");
                    return;
                }
                // There is no skip here. The int written as the sequence fills the four bytes that
                // sendPacket overwrites with command and body length, so dataLength minus 4 is the
                // length of the session id string alone.
                ExpandableBuffer buf = new ExpandableBuffer();
                buf.allocateDefault();
                //---------------------------------------------------------
                // 网络包头部
                //---------------------------------------------------------
                buf.writeInt((int)0x00); // sequence
                // 会话标识
                buf.writeCompactString(channelInfo.sessionId);
                byte[] data = buf.getBuffer();
                int dataLength = buf.getPosition();
                
                sendData(
                        (int)0xD1, // MSG_ID 
                        data, 
                        buf.getOffset(),
                        dataLength - 4,
                        0);
                session.cancelTimer(4);
            }
        }else {
            System.out.print(logTag+"audio session onConnect failed "+"\n");
            // A failed connect goes through the same retry policy as a reset; once the retries are
            // used up, the listen is stopped.
            if(!shouldRetry(session, error)){
                stopListen(channelInfo.channel, channelInfo.moduleId);
            }
        }
    }

    private boolean shouldRetry(IOSession session, IOError error) {
        // Retries are limited by connectRetries, which reconnect increments. Counts 0, 1 and 2
        // each post event 0x02 with a 3000 ms delay, giving three reconnects; at count 3 this
        // returns false. handleNewListenResp resets the count to 0.
        if(connectRetries<=2){
            session.post(
                    0x02, 
                    3*1000, 
                    0,
                    true
                    );
            return true;
        }
        return false;
    }

    @Override
    public void onError(IOError error, IOSession session) {
        // DO Nothing
    }

    @Override
    public void onReset(IOError error, IOSession session) {
        // A reset connection follows the same retry rule as a failed connect.
        if(!shouldRetry(session, error)){
            stopListen(channelInfo.channel, channelInfo.moduleId);
        }
    }

    @Override
    public void onClosed(IOError error, IOSession session) {
        // DO Nothing
    }

    @Override
    public void onTimeout(IOError error, IOSession session) {
        // DO Nothing
    }

    @Override
    public void onAccept(IOError error, IOSession session, IOSession acceptedSession) {
        // DO Nothing
    }

    @Override
    public int onSend(
            IOError          error,
            IOSession        session,
            byte[]             data,
            int                offset,
            int                length          
            )
    {
    	/*
         * 网络包头部：命令字与长度
         */
        int unCompressCmd = SerialBuffer.readUnsignedShort(data, offset);
        // Each frame starts with a 2-byte command and a 2-byte body length, so a frame is the body
        // length plus 4. A body length of 20 needs 24 bytes; with fewer, this returns 0 and
        // consumes nothing. Otherwise it returns the frame size.
        int tcpPackLength = SerialBuffer.readUnsignedShort(data, offset + 2);
        int totalPackLength = tcpPackLength + 4;
        if (length < totalPackLength)
        {
            session.cancelTimer(totalPackLength);
            return 0;
        }

        // 命令字为0xFFFF时为压缩包
        if(unCompressCmd == (int)0xFFFF){
            // Command 0xFFFF marks a compressed frame: its first 10 body bytes are skipped and the
            // rest is inflated. A compressed body shorter than 10 is dropped by returning its
            // frame size.
            if (tcpPackLength < 10) {
                session.cancelTimer(4);
                return totalPackLength;
            }
            Inflater compresser = new Inflater();
            compresser.setInput(
                    data, 
                    offset+4+10, 
                    tcpPackLength - 10
                    );
            // Output is capped at three times the body length and inflate is called once. A body
            // of 110 (100 compressed bytes) therefore yields at most 330 inflated bytes.
            byte[] dataUnCompress = new byte[tcpPackLength * 3];
            int inflatedLength;
        
            try{
                 inflatedLength = compresser.inflate(dataUnCompress);
            }
            catch (DataFormatException e) {
                // Malformed compressed data drops the frame but still consumes it, after the
                // inflater is released.
                e.printStackTrace();
             compresser.end(); // Release native memory
             session.cancelTimer(4);
             return totalPackLength;
            }
            
            // The inflated data carries its own command and length header, and it is dispatched
            // only if the declared length fits. With 50 bytes inflated, a length of 46 is
            // dispatched and 47 is dropped.
            if (inflatedLength >= 4) {
                int cmd = SerialBuffer.readUnsignedShort(dataUnCompress, 0);
                int dataLen = SerialBuffer.readUnsignedShort(dataUnCompress, 2);
                
                if (dataLen <= inflatedLength - 4) {
                    dispatchPdu(session, cmd, dataUnCompress, 4, dataLen);
                }
            }
            // end releases the inflater's native memory on this path, as on the error path above.
            compresser.end(); // Release native memory
            session.cancelTimer(4);
        }else {
            dispatchPdu(session, unCompressCmd, data, offset+4, tcpPackLength);
            session.cancelTimer(4);
        }
        return totalPackLength;
    }

    @Override
    public int onRecv(IOError error, IOSession session, int option,byte[] data, int length)
    {
        // DO Nothing
        return 0;
    }

    @Override
    public void onRecvFrom(
            IOError               error, 
            IOSession             session, 
            byte[]                data,
            int                   length, 
            SocketAddress         addr)
    {
        // DO nothing
    }

    @Override
    public void onEvent(IOSession session, int param, Object ptr)
    {
        // Event 0x02 is the delayed retry posted by shouldRetry.
        if(param == 0x02) {
            reconnect();
            return;
        }
        // The heartbeat event sends message 0x04 with an empty body: only the four-byte
        // placeholder is written, so the length passed is 0.
        if(param == CM_Constants.TIMEREVENT.TEVT_HEARTBIT.ordinal()){
            ExpandableBuffer buf = new ExpandableBuffer();
            buf.allocateDefault();
            //---------------------------------------------------------
            // 网络包头部
            //---------------------------------------------------------
            buf.writeInt((int)0x00); // sequence
            byte[] data = buf.getBuffer();
            int dataLength = buf.getPosition();
            sendData(
                    (int)0x04, // MSG_ID 
                    data, 
                    0,
                    dataLength - 4,
                    0);
        }
    }
    
    //---------------------------------------------------------
    // 会话管理 
    //---------------------------------------------------------
    public IOSession openSession(Handler2 handler) {
        // The outlet's IOService is kept in the field named session, so closeSession closes
        // sessions through the same service that created them.
        this.session = outlet.getConnection();
        return session.createSession(
                IOSessionType.IST_TCP, 
                handler);
    }
    
    public void closeSession(IOSession session) {
        this.session.closeSession(session);
    }
    
    //-------------------------------------------------------------------------
    // 通信处理
    //-------------------------------------------------------------------------
    /**
     * 发送数据
     */
    public int sendData(int cmd, byte[] data, int offset, int length,
            long remoteAddress) {
        // Messages go only over currentSession. Without one, nothing is sent and the failure code
        // from CM_DVS_Center_Error is returned.
        int result = 0;
        IOSession session = null;
        if(null != currentSession){
            session = currentSession;
        }
        if (null == session) {
            result = CM_DVS_Center_Error.valueOf(CM_DVS_Center_Error.CM_DCE_OPERATE_FAILED);
        } else {
            result = sendPacket(session, cmd, data, offset, length,
                    remoteAddress);
        }
        return result;
    }
    
    /**
     * 发送数据包
     */
    private int sendPacket(IOSession session, int cmd, byte[] data, int offset,
            int length, long remoteAddress) {

            //----------------------------------------------------
            //未压缩的命令字，修改前四个字节内容
            //----------------------------------------------------
            SerialBuffer buf = new SerialBuffer(data, offset, length, true);
            
            // Bytes 0-1 and 2-3 of the backing array receive the command and the body length, then
            // length + 4 bytes are sent from offset. A 6-byte body goes out as 10 bytes.
            ExpandableBuffer.putTruncatedShort(buf.getBuffer(), 0, cmd);
            
            ExpandableBuffer.putTruncatedShort(buf.getBuffer(), 2, length);
            
            int result = 0;
        boolean bRet = session.send(data, offset, length + 4, remoteAddress);
        if (bRet) {
            result = CM_DVS_Center_Error.valueOf(CM_DVS_Center_Error.CM_DCE_OPERATE_SUCCESS);
        } else {
            result = CM_DVS_Center_Error.valueOf(CM_DVS_Center_Error.CM_DCE_OPERATE_FAILED);
        }
        return result;
    }
    
    /**
     *  TCP 消息分发
     * 
     * @param session
     * @param cmd
     * @param data
     * @param offset
     * @param length
     */
    private SGNetResult dispatchPdu(
            IOSession             session,
            int               cmd, 
            byte[]           data, 
            int               offset, 
            int               length){
        Log.i("AudioTest", "handlePdu cmd = "+cmd);
        // 0xD2 confirms the new listen, 0xD3 carries audio and 0x04 is the heartbeat
        // acknowledgement. Any other command gives HR_UNKNOW, and onSend does not use the result.
        switch(cmd)
        {
        case 0xD2:
            return handleNewListenResp(session, data, offset, length);
        case 0xD3:
            return handleAudioData(session, data, offset, length);
        case 0x04:
            return handleHeartbeatAck(session, data, offset, length);
        }
        
        return SGNetResult.HR_UNKNOW;
    }

      /**
       * 语音数据。<p/>
       * 
       * 输入参数：<p/>
       * session 会话 <p/>
       * data 报文数据 <p/>
       * offset 报文数据偏移量 <p/>
       * length 报文数据长度 <p/>
       */
    private SGNetResult handleAudioData(
            IOSession             session,
            byte[]           data, 
            int               offset, 
            int               length){
        // Body layout: flag, unsigned short channel type, unsigned int code type, unsigned int
        // time stamp, unsigned byte data type, then audio to the end. The first three are read
        // only to reach the later fields.
        SerialBuffer buf = new SerialBuffer(data, offset, length, true);
        @SuppressWarnings("unused")
        boolean flahg = buf.readFlag();
        int channeltype = buf.readUnsignedShort();
        long codeType = buf.readUnsignedInt();
        long timeStamp = buf.readUnsignedInt();
        short data_type = buf.readUnsignedByte();
        
        // Everything after the fixed fields is copied into an array of exactly that size; an empty
        // remainder gives a zero-length array.
        int audioLength = buf.getRemaining();
        byte[] audioData = new byte[audioLength];
        buf.readBytes(audioData, 0, audioLength);

        player.feedAudio(
        		audioData
        		, 0
        		, audioLength 
        		, 0L
        		, timeStamp
        		, data_type);

        return SGNetResult.HR_SUCCESS;
    }

    private SGNetResult handleHeartbeatAck(
            IOSession             session,
            byte[]           data, 
            int               offset, 
            int               length){
        // Do nothing
        return SGNetResult.HR_SUCCESS;
    }
    
    private SGNetResult handleNewListenResp(
            IOSession             session,
            byte[]           data, 
            int               offset, 
            int               length){

        SerialBuffer buf = new SerialBuffer(data, offset, length, true);
        // The body holds an int result and a compact session string. Only result 0 completes the
        // listen; other values are logged and still return HR_SUCCESS.
        int result = buf.readInt();
        String old_session = buf.readCompactString();
        
        Log.i(logTag, "HandleDvsNewListenTaskResp result = "+result);
        
        if(result == (int)0x00){
            // On success the heartbeat event is posted with a 2000 ms delay, and a 120000 ms send
            // timeout is scheduled on the audio session.
            session.post(
                    CM_Constants.TIMEREVENT.TEVT_HEARTBIT.ordinal(), 
                    2*1000, 
                    0,
                    false
                    		);
            session.scheduleSendTimeout(2*60*1000);
                    
            ExpandableBuffer outBuf = new ExpandableBuffer();
            outBuf.allocateDefault();
            //---------------------------------------------------------
            // 网络包头部
            //---------------------------------------------------------
            outBuf.writeInt((int)0x00); // sequence
            // The result and session string are echoed back under the same message id, 0xD2.
            outBuf.writeInt(result);
            outBuf.writeCompactString(old_session);
            byte[] outData = outBuf.getBuffer();
            int outDataLength = outBuf.getPosition();
            sendData(
                    (int)0xD2, // MSG_ID 
                    outData, 
                    outBuf.getOffset(),
                    outDataLength - 4,
                    0);
            // Clearing the counter gives a later reset or failed connect a fresh set of three
            // retries.
            connectRetries = 0;

            // The player starts only after this confirmation. Until start3 creates the decoder,
            // feedAudio discards incoming audio.
            player.start3();
        }else {
            System.out.print(logTag+"HandleDvsNewListenTaskResp failed"+"\n");
        }

        return SGNetResult.HR_SUCCESS;
    }

    private SGNetResult handleUnknownPdu(
            CM_Protocol pdu, 
            IOSession session,
            byte[] data, 
            int offset, 
            int length) {
        // DO NOTHING
        return null;
    }

    //-------------------------------------------------------------------------
    // 数据成员
    //-------------------------------------------------------------------------
    private IOService      session;
    
    private final OutletManager outlet;
    private final AudioPlayer player;
    /**
     * The single current listen, or null when there is none. It is changed together with
     * currentSession and listening under stateLock.
     */
    private ListenInfo channelInfo = null;
    private Timer heartbeatTimer = null;
    /**
     * The audio TCP session used by sendData. closeSession closes it but leaves this reference in
     * place until a new session replaces it.
     */
    private IOSession currentSession = null;
    /**
     * Counts reconnect attempts since the last successful 0xD2 reply.
     */
    private int connectRetries = 0;
    private String logTag = "CM_AudioManager";
    private boolean listening = false;
    /**
     * A zero-length array used only as a lock object.
     */
    private byte[] stateLock = new byte[0];
    
    public void reconnect() {
        synchronized (stateLock) {
            // Reconnecting needs the host and session id from the type-6 reply. Before that reply,
            // or after stopListen, this returns without connecting or counting.
            if(channelInfo == null 
            || channelInfo.host == null
            || channelInfo.sessionId == null){
                return;
            }
            if(null != currentSession)
            {
                closeSession(currentSession);
            }
            currentSession = openSession(this);
            currentSession.connect(
                    channelInfo.host, 
                    channelInfo.port, 
                    0
                    );
        }
        // Incremented outside the lock, and only when a connect was started.
        connectRetries++;
    }
    
    

    private void sendStopListen(ListenInfo curChannelInfo, CM_Constants.UI_MODULE_ID uiModuleID) {
        // Nothing is sent when there is no current listen.
        if(null == curChannelInfo){
            return;
        }
        
        ExpandableBuffer buf = new ExpandableBuffer();
        buf.allocateDefault();
        buf.skip(4);
                
        {
            CM_Protocol pdu = new CM_Protocol(
                    7,
                    uiModuleID.ordinal()
                    );

            pdu.serializeTo(buf);
        }
        
        CM_Channel.ChannelRecord record = 
                new CM_Channel.ChannelRecord(curChannelInfo.channel);            
        
        record.serializeTo(buf);
        // The stop request mirrors the start request but ends with the listen's session id instead
        // of the dedicated flag.
        buf.writeCompactString(curChannelInfo.sessionId);
        outlet.getCoreModule().sendPacket((int)0x1004, buf.getBuffer(), buf.getOffset(), buf.getPosition() - 4);        
        
    }

    public boolean isListening(CM_Channel channel) {

        boolean result = false;
        // Returns true only when the given channel matches the current listen by global id and the
        // type-6 reply has set listening. A null channel or no listen gives false.
        if (null != channelInfo && null != channelInfo.channel && null != channel) {
                if (channelInfo.channel.getGlobalId() == channel.getGlobalId()) {
                    Log.i(logTag, "m_pListenRealTimeData.channel.getKey() = "+channelInfo.channel.getGlobalId()+" channel.getKey() = "+channel.getGlobalId());
                    result = listening;
                }
        }

        Log.i(logTag, "result = "+result+" isListenning = "+listening);
        return result;
    }

    
}
