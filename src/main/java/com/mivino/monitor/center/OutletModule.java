package com.mivino.monitor.center;

import com.mivino.ioframe.IOSession;
import com.mivino.net.SGNetResult;

/**
 * A module that OutletManager hands every command-channel packet to.
 */
public interface OutletModule {

    SGNetResult handlePacket(IOSession session, int cmd, byte[] data, int offset, int length);
}
