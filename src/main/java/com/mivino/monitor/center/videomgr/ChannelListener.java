package com.mivino.monitor.center.videomgr;

import com.mivino.ioframe.IOSession;
import com.mivino.monitor.center.outlet.CM_Constants;
import com.mivino.monitor.util.CM_Channel;

/**
 * Receives a watched channel's connect results, errors and decoded frames.
 */
public interface ChannelListener {

	void onChannelConnectResponse(int error, long globalId, CM_Channel channel,
			CM_Constants.UI_MODULE_ID moduleId, IOSession session);

	void onChannelDisconnetResponse(int error, long globalId, CM_Constants.UI_MODULE_ID moduleId);

	void onChannelError(long globalId, VidoeError error);

	void onNotifyVideoData(long globalId, VideoFrame frame);
}
