/*
 * Holds a header of one unsigned short type and three unsigned ints (session id, time stamp, tag)
 * that serializeFrom reads and serializeTo writes in the same order, so a written header parses
 * back field for field. Callers write it at the front of a request body, or parse it from a
 * received body and then read the payload from the buffer position it leaves.
 */
package com.mivino.monitor.center;

import com.mivino.lang.SerialBuffer;
import com.mivino.lang.Serializable;

/**
 * 中心业务协议
 * */
public final class CM_Protocol implements Serializable
{
    /**
     * 版本协商协议
     * */
    public static enum CM_VersionDetectProtocol {
        /**
         * 版本协商请求
         * */
        CM_PDU_VERSION_DETECT_REQUEST,
        /**
         * 版本协商响应
         * */
        CM_PDU_VERSION_DETECT_RESPONSE
    }
    
    /**
     * 心跳协议
     * */
    public static enum CM_HeartbeatProtocol {
        /**
         * 设备心跳请求
         * */
        CM_PDU_DVS_HEART_BEAT_REQUEST,       
        
        /**
         * 设备心跳响应
         * */
        CM_PDU_DVS_HEART_BEAT_RESPONSE
    }
    
    public CM_Protocol() {
        type = 0;
        sessionId = 0;
        timeStamp = 0;
        tag = 0;
    }
    
    /**
     * Time stamp and tag always start at zero here; only the type and the session id slot come
     * from the caller.
     */
    public CM_Protocol(int type, long sessionId) {
        this.type = type;
        this.sessionId = sessionId;
        this.timeStamp = 0;
        this.tag = 0;
    }
    
    @Override
    public void serializeFrom(SerialBuffer buf)
    {
        this.type = buf.readUnsignedShort();
        this.sessionId = buf.readUnsignedInt();
        this.timeStamp = buf.readUnsignedInt();
        this.tag = buf.readUnsignedInt();        
    }

    @Override
    public void serializeTo(SerialBuffer buf)
    {
        buf.writeTruncatedShort(type);
        buf.writeLongAsInt(sessionId);
        buf.writeLongAsInt(timeStamp);
        buf.writeLongAsInt(tag);    
    }
    
    public int getType() {
        return type;
    }
    
    public long getSessionId() {
        return sessionId;
    }

    private int type;
    private long sessionId;
    private long timeStamp;
    private long tag;
}
