/*
 * Placeholder OutletModule that returns null for every packet without reading it; subclasses such
 * as DvsControlHandler override handlePacket.
 */
package com.mivino.monitor.center;

import com.mivino.ioframe.IOSession;
import com.mivino.net.SGNetResult;

/**
 * <b>类功能描述</b> 空的处理器，仅用于占位</p>
 * */
public class NullCenterHandler implements OutletModule {

    @Override
    public SGNetResult handlePacket(
            IOSession        session,
            int               cmd,
            byte[]           data, 
            int               offset,
            int               length)
    {
        return null;
    }

}
