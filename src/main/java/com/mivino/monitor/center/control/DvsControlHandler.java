/*
 * Starts the center session and handles the version-detect reply on command 0x1000. startSession
 * stores on the OutletManager the client id, an MD5 digest of the session id turned into a String,
 * the auth token and the version. It then clears the core module's connected flag and returns the
 * core module's login result. handlePacket parses a CM_Protocol header from 0x1000 packets and
 * passes version-detect responses to handleResult; everything else gets HR_UNKNOW.
 */
package com.mivino.monitor.center.control;

import com.mivino.ioframe.IOSession;
import com.mivino.lang.SerialBuffer;
import com.mivino.monitor.center.CM_Protocol;
import com.mivino.monitor.center.NullCenterHandler;
import com.mivino.monitor.center.outlet.CM_DVS_Center_Error;
import com.mivino.monitor.center.outlet.OutletManager;
import com.mivino.net.SGNetResult;
import com.mivino.util.Md5Digest;

import java.io.UnsupportedEncodingException;

/**
 * dvs控制协议处理器
 * */
public final class DvsControlHandler extends NullCenterHandler {
    //---------------------------------------------------------
    // 构造函数
    //---------------------------------------------------------
    public DvsControlHandler(OutletManager outlet)
    {
        this.outlet = outlet;
    }
    //---------------------------------------------------------
    // 业务操作
    //---------------------------------------------------------
    public int startSession(String userCode, String sessionID, String authToken, Short version)
    {        
        outlet.setClientId(userCode);
        
        // The MD5 digest of the ASCII bytes of sessionID is turned into a String by decoding the
        // raw bytes as UTF-8, so byte sequences that are not valid UTF-8 become replacement
        // characters. If the charset name is rejected, null is stored.
        byte[] bySessionID = new Md5Digest().digestString(sessionID, "ASCII");
        String sOrgSession = null;
        try {
            sOrgSession = new String(bySessionID,"UTF8");
        } catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
        outlet.setSessionId(sOrgSession);

        outlet.setAuthToken(authToken);
        // version must not be null, because it is unboxed here.
        outlet.setVersion(version.shortValue());
        outlet.getCoreModule().connected = false;
        return outlet.getCoreModule().login(authToken, version);
    }

    //---------------------------------------------------------
    // TCP 通信处理
    //---------------------------------------------------------
    @Override
    public SGNetResult handlePacket(
        IOSession        session,
        int               cmd,
        byte[]           data, 
        int               offset,
        int               length)
    {
        switch (cmd)
        {
        case 0x1000:
            {
                SerialBuffer buf = new SerialBuffer(data, offset, length, true);
                CM_Protocol pdu = new CM_Protocol();
                pdu.serializeFrom(buf);
                // Only the version-detect response type (ordinal 1) reaches handleResult; other
                // types fall through to HR_UNKNOW.
                if (pdu.getType()==CM_Protocol.CM_VersionDetectProtocol.CM_PDU_VERSION_DETECT_RESPONSE.ordinal()) {
                    return handleResult(session, buf.getBuffer(), buf.getPosition() + offset, length);
                }
            }
        }
        return SGNetResult.HR_UNKNOW;
    }

    //--------------------------------------------------------
    // 中心模块的控制行为的处理流程
    //--------------------------------------------------------
    private SGNetResult handleResult(IOSession session, byte[] data, int offset, int length)
    {
        SerialBuffer buf = new SerialBuffer(data, offset, length, true);
        @SuppressWarnings("unused")
        int result = buf.readInt();
        // HR_SUCCESS is returned whatever the result code is.
        if(CM_DVS_Center_Error.CM_DCE_OPERATE_SUCCESS == CM_DVS_Center_Error.valueOf(result)){
        }else{
        }
        return SGNetResult.HR_SUCCESS;
    }
    //---------------------------------------------------------
    // 数据成员 
    //---------------------------------------------------------
    private final OutletManager outlet;
}
