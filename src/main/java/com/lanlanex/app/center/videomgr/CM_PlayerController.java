/*
 * Controls a fixed array of playback slots (`PlayerData`), each holding a channel, a caller id, a
 * `MonitorView` and a monitor status. A channel is first placed in a free slot.
 * `displayAllChannel` then binds views and starts connecting. `pauseAllChannel` detaches views or
 * drops pending connections, and `closeMonitor` stops listening, recording and the connection
 * before the slot is cleared. Video and device callbacks find the slot by the channel's global id
 * and hand the result to its view. `currentIndex` chooses the slot that single-view actions work
 * on: model and frame-rate changes, snapshots, PTZ, recording and listening. Delayed reconnects
 * are posted to an internal `Handler` and cancelled whenever a slot is cleared.
 */
package com.lanlanex.app.center.videomgr;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.mivino.ioframe.IOSession;
import com.mivino.monitor.center.audiomgr.AudioListener;
import com.mivino.monitor.center.audiomgr.AudioManager2;
import com.mivino.monitor.center.devmgr.CM_Dvs_Data;
import com.mivino.monitor.center.devmgr.DeviceListener;
import com.mivino.monitor.center.devmgr.DeviceManager;
import com.mivino.monitor.center.outlet.CM_Constants;
import com.mivino.monitor.center.outlet.CM_DVS_Center_Error;
import com.mivino.monitor.center.videomgr.ChannelListener;
import com.mivino.monitor.center.videomgr.VidoeError;
import com.mivino.monitor.center.videomgr.VideoFrame;
import com.mivino.monitor.center.videomgr.VideoManager;
import com.mivino.monitor.util.CM_Channel;
import com.mivino.monitor.util.Device;
import com.mivino.monitor.util.Group;
import com.mivino.net.SGNetResult;
import com.lanlanex.app.sdkdevcenter.CM_SDKDevResCenter;

import java.util.HashMap;

/**
 * 播放控制器，设计为可以管理n路数据流项目，若要改为 n-路设计，请修改系统变量MAX_MONITOR_NUM 
 */
public class CM_PlayerController implements ChannelListener, DeviceListener{

    private static final String tag = "CMPlayerController";

    /** 最大监视路数 */
    private static final int MAX_MONITOR_NUM = 4;

    /**
     * One entry per view position, all created in the constructor, so entries are never null. A
     * free slot has status IDLE and no channel.
     */
    private PlayerData[] playerList;
    /**
     * Slot index used by every "current" operation. `setCurrentIndex` does not check its range.
     */
    private int currentIndex = 0;

    /** 音频管理器  -- 此管理器规定的是，一个软件中某一时刻只能监听一号频道的音频 */
    private AudioManager2 audioManager;
    /** 视频管理器 */
    private VideoManager videoManager;
    /** 设备管理器 */
    private DeviceManager devManager;

    /** 正在监听的频道ID */
    public CM_Channel listenningChannel = null;
    /**
     * Caller id saved with `listenningChannel`, so that `stopListen` can pass the same pair to the
     * audio manager.
     */
    private CM_Constants.UI_MODULE_ID listenCaller = null;

    private static final int MSG_BASE = 20;
    private static final int MSG_RECONNECT_CHANNEL = MSG_BASE + 1;

    /**
     * Created without a Looper argument, so it runs on the Looper of the thread that builds the
     * controller. That thread must have one.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RECONNECT_CHANNEL:
                    // `obj` is the slot captured by `resetChannel`. `clearPlayerData` removes
                    // pending messages for that same object, so a cleared slot is never
                    // reconnected.
                    PlayerData data = (PlayerData) msg.obj;
                    videoManager.connectChannel(data.channel, data.caller, CM_PlayerController.this);
                    devManager.addListener(CM_PlayerController.this);
                    // The slot goes straight to CONNECTING. `onChannelConnectResponse` later
                    // either requests stream status or clears the slot.
                    data.status = PlayerData.MonitorStatus.CONNECTING;
                    if (msg.arg1 > 0) {
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /** 获取主体程序 */
    private CM_SDKDevResCenter mAppRes = null;


    public CM_PlayerController(CM_SDKDevResCenter mAppRes) {
        this.mAppRes = mAppRes;
        videoManager = this.mAppRes.getCenterController().getVideoManager();
        devManager = this.mAppRes.getCenterController().getDeviceManager();
        audioManager = this.mAppRes.getCenterController().getAudioManager();
        // Slots are preallocated so that index lookups and loops can read `status` and `channel`
        // without null checks on the entry itself.
        playerList = new PlayerData[MAX_MONITOR_NUM];
        for (int i = 0; i < MAX_MONITOR_NUM; i++) {
            playerList[i] = new PlayerData();
        }
    }

    /** 获得活动对象 (视频框ID) */
    public int getCurrentIndex() {
        return currentIndex;
    }

    /** 设置当前动作对象 (视频框ID) -- 建议使用setCurrentMonitorView完成此操作 */
    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    /** 是否是正在监视状态，包括各个等待状态（即状态不为IDLE） */
    public boolean isRealMonitor(long globalId) {
        // Any status other than IDLE counts, including INIT, PAUSE and CONNECTING. An unknown
        // global id gives false.
        PlayerData data = findPlayerData(globalId);
        if (data == null) {
            return false;
        } else {
            return !(data.status.equals(PlayerData.MonitorStatus.IDLE));
        }
    }

    /** 加入到控制器中，并修改状态 */
    public boolean addChannelToController(CM_Channel channel) {
        // The same global id can sit in only one slot, so a second add returns false and leaves
        // the existing slot untouched.
        if (findPlayerData(channel.getGlobalId()) != null) {
            return false;
        }

        // The current slot is tried first, so a channel lands in the view the user selected when
        // that view is free. Otherwise it goes to the first free slot in array order, and false
        // means all slots are busy.
        PlayerData data = playerList[currentIndex];
        if (data.status == PlayerData.MonitorStatus.IDLE && data.channel == null) {
            data.channel = channel;
            data.status = PlayerData.MonitorStatus.INIT;
            return true;
        }

        for (PlayerData playerData : playerList) {
            if (playerData.status == PlayerData.MonitorStatus.IDLE && playerData.channel == null) {
                playerData.channel = channel;
                playerData.status = PlayerData.MonitorStatus.INIT;
                return true;
            }
        }

        return false;
    }

    /** 计算正在监视频道的个数，默认是大于等于connecting的个数 */
    public int monitoringNum() {
        // Counts slots whose status is declared at or after CONNECTING in `MonitorStatus`, so this
        // depends on the order of that enum's constants.
        int i = 0;
        for (PlayerData data : playerList) {
            if (data.status.ordinal() >= PlayerData.MonitorStatus.CONNECTING.ordinal() && data.channel != null) {
                i++;
            }
        }
        return i;
    }

    /** 从控制器中移除频道，并修改状态 */
    private void removeChannelFromController(CM_Channel channel) {
        // A channel that is not in any slot is ignored.
        PlayerData data = findPlayerData(channel.getGlobalId());

        if (data == null) {// 截获空指针
            return;
        }

        clearPlayerData(data);
    }

    /** 从控制器中移除所有频道，并修改状态 */
    private void removeAllChannel() {
        // Only resets slot state. It does not disconnect channels or touch the views' backgrounds.
        for (int i = (MAX_MONITOR_NUM - 1); i >= 0; i--) {
            PlayerData data = playerList[i];
            clearPlayerData(data);
        }
    }

    /** 连接所有数据流 */
    public void displayAllChannel(HashMap<Integer, HashMap<Integer, MonitorView>> monitorMap) {
        if (monitorMap == null) {
            return;
        }

        final int N = MAX_MONITOR_NUM;
        for (int i = 0; i < N; i++) {
            PlayerData data = playerList[i];
            // Maps slot i onto two views per map entry. For example, i=0 gives (1,1), i=1 gives
            // (1,2), i=2 gives (2,1) and i=3 gives (2,2). The map must hold these keys, or `get`
            // returns null.
            int mapIndex = i / 2 + 1;
            int monitorIndex = i - ((mapIndex - 1) * 2) + 1;
            MonitorView player = monitorMap.get(mapIndex).get(monitorIndex);
            data.player = player;
            // The view is attached even to empty slots, so later lookups by view still find them.
            if (null == data.channel || null == data.caller) {
                continue;
            }

            // PAUSE resumes without reconnecting because `pauseAllChannel` left the connection
            // open. INIT starts a new connection. Other statuses only refresh the view.
            switch (data.status) {
                // 仅修改状态
                case PAUSE:
                    data.status = PlayerData.MonitorStatus.MONITORING;
                    break;
                case INIT:
                    videoManager.connectChannel(data.channel, data.caller, this);
                    devManager.addListener(this);
                    data.status = PlayerData.MonitorStatus.CONNECTING;
                    data.player.showInitInfoText();
                    break;
            }

            // PASUSE/INIT -> CONNECTING/MONITORING
            data.player.showBackground(data.status);

            // 显示录像状态信息
            if (videoManager.isStreaming(data.channel.getGlobalId())) {
                data.player.showRecordingStatusInfo(true);
            } else {
                data.player.showRecordingStatusInfo(false);
            }
        }
    }

    /** 断开所有数据流连接 */
    public void pauseAllChannel() {
        final int N = MAX_MONITOR_NUM;
        for (int i = 0; i < N; i++) {
            PlayerData data = playerList[i];
            if (null == data.channel || null == data.caller) {
                continue;
            }
            // Works as the inverse of `displayAllChannel`. A MONITORING slot keeps its connection
            // but loses its view reference, while a CONNECTING slot is disconnected and returns to
            // INIT so that the next display reconnects it.
            switch (data.status) {
            // monitor后 1.去掉player引用 2.修改状态

                case MONITORING:
                    data.status = PlayerData.MonitorStatus.PAUSE;
                    data.player = null;
                    break;
                case CONNECTING:
                    videoManager.disconnectChannel(data.channel, data.caller, this);
                    data.status = PlayerData.MonitorStatus.INIT;
                    break;
            }
        }
    }

    /** 查询监视通道信息，若没有，返回null */
    public PlayerData findPlayerData(long globalId) {
        // Linear search over the slots by the channel's global id. Empty slots are skipped, and
        // null means the channel is not controlled.
        for (PlayerData data : playerList) {
            if (data.channel != null && data.channel.getGlobalId() == globalId ) {
                return data;
            }
        }
        return null;
    }

    /** 查询监视通道信息，若没有，返回null */
    public PlayerData getPlayerDataByMonitorView(MonitorView view) {
        // `getPlayerData` returns -1 when the view is bound to no slot, and the range check turns
        // that into null.
        int i = getPlayerData(view);
        if (i >= 0 && i < MAX_MONITOR_NUM) {
            return playerList[i];
        } else {
            return null;
        }
    }

    /**
     * 是否已包含该频道
     * 
     * @param channel 频道
     * @return 如果已经包含返回true，如果不包括返回false
     */
    private boolean contains(CM_Channel channel) {
        if (channel == null) {
            return false;
        } else {
            return findPlayerData(channel.getGlobalId()) != null;
        }
    }

    /** 关闭所有监视画面 */
    public void closeAllMonitor() {
        // Slots missing a channel or caller are only reset. The others go through the full
        // `closeMonitor` teardown, after which the current selection goes back to slot 0.
        for (int i = 0; i < MAX_MONITOR_NUM; i++) {
            PlayerData data = playerList[i];
            if (null == data.channel || null == data.caller) {
                clearPlayerData(data);
            } else {
                closeMonitor(data.channel.getGlobalId());
            }
        }
        currentIndex = 0;
    }

    /**
     * 关闭某一个视频框的视频
     */
    public void closeMonitor(long globalId) {
        PlayerData data = findPlayerData(globalId);

        // Listening, recording and the connection are stopped before `clearPlayerData` runs.
        // Clearing sets IDLE and nulls the channel, after which `isRealMonitor` would return false
        // and the disconnect would be skipped.
        if (data.channel != null && data.caller != null) {
            // 若在监听，停止监听
            if (listenningChannel != null && (listenningChannel.getGlobalId()) == globalId) {
                stopListen();
            }

            // 若在录像，停止录像
            if (videoManager.isStreaming(globalId)) {
                videoManager.stopStreaming(globalId);
                data.player.showRecordingStatusInfo(false);
            }

            // 若在监视，断开连接
            if (isRealMonitor(data.channel.getGlobalId())) {
                videoManager.disconnectChannel(data.channel, data.caller, this);
            }
        }

        // 清空视频数据
        clearPlayerData(data);

        // `clearPlayerData` keeps the view reference, so the freed view can still be switched to
        // its idle background here.
        if (data.player != null) {// 截获空指针
            data.player.showIdleBackGround();
        }
    }

    /**
     * Resets a slot to free. The caller and view stay. Pending reconnects for this slot are
     * removed first, and the view's video size is zeroed so the next stream sets it again.
     */
    private void clearPlayerData(PlayerData data) {
        handler.removeMessages(MSG_RECONNECT_CHANNEL, data);
        data.channel = null;
        data.status = PlayerData.MonitorStatus.IDLE;
        if (data.player != null) {
            data.player.setVideo_width(0);
            data.player.setVideo_height(0);
        }
    }

    /**
     * Compares with `equals` against each bound view and returns the slot index, or -1 when no
     * slot holds the view.
     */
    private int getPlayerData(MonitorView view) {
        for (int i = 0; i < MAX_MONITOR_NUM; i++) {
            PlayerData data = playerList[i];
            if (data.player != null) {
                if (view.equals(data.player)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /*---------------以下主要修改player状态，以及player窗体状态-----------------*/

    @Override
    public synchronized void onChannelConnectResponse(int channelRet, long globalId, CM_Channel channel, CM_Constants.UI_MODULE_ID caller_id, IOSession ioSession) {
        // Responses for channels no longer in any slot are ignored.
        PlayerData data = findPlayerData(globalId);

        if (null == data) {
            return;
        }

        // On success the stream status is requested. On any other code the slot is freed. Either
        // way the bound view still receives the raw code to show.
        if (CM_DVS_Center_Error.valueOf(channelRet) == CM_DVS_Center_Error.CM_DCE_OPERATE_SUCCESS) {
            videoManager.requestChannelStatus(data.channel, data.caller);
        } else {
            clearPlayerData(data);
        }

        if (null != data.player) {
            // 将返回值传递给显示处理
            data.player.onChannelConnectResponse(channelRet);
        }
    }

    /**
     * Only forwards the result. The slot's state is not changed here.
     */
    @Override
    public synchronized void onChannelDisconnetResponse(int channelRet, long globalId, CM_Constants.UI_MODULE_ID caller_id) {
        PlayerData data = findPlayerData(globalId);
        if (null == data || null == data.player) {
            Log.e(tag, "onChannelDisconnetResponse error , data == null ", new RuntimeException());
            return;
        }
        // 将返回值传递给显示处理
        data.player.onChannelDisconnetResponse(channelRet, caller_id);
    }

    @Override
    public synchronized void onChannelError(long globalId, VidoeError videoError) {
        PlayerData data = findPlayerData(globalId);

        if (null == data || null == data.player) {
            Log.e(tag, "onChannelError error , data == null ", new RuntimeException());
            return;
        }
        // 将返回值传递给显示处理
        data.player.onChannelError(videoError);
    }

    @Override
    public synchronized void onNotifyVideoData(long globalId, VideoFrame vf) {
        PlayerData data = findPlayerData(globalId);

        if (null != data && null != data.player) {
            // 将返回值传递给显示处理
            data.player.onNotifyVideoData(data, vf);
        }
    }

    @Override
    public synchronized void onGetDeviceByID(int paramInt, final Device device) {

    }

    @Override
    public synchronized void onNotifyChannelNameChanged(CM_Channel channel, String resouceName) {
    }

    @Override
    public synchronized void onNotifyDeviceNameChanged(Device resource, String newDeviceName) {
    }

    @Override
    public synchronized void onDevDataReady(int errorCode) {
    }

    /**
     * Scans every slot because several channels can belong to the same device.
     */
    @Override
    public synchronized void onNotifyDeviceStatus(Device device, CM_Constants.DEV_STATUS status) {
        for (int i = 0; i < MAX_MONITOR_NUM; i++) {
            PlayerData data = playerList[i];

            if (null == data.channel || null == data.caller) {
                continue;
            }

            if (data.channel.getDevice().isSameDevice(device)) {

                // Any status other than DEV_NORMAL disconnects and frees the slot. The view is
                // still told the new status afterwards, whatever it is.
                if (status != CM_Constants.DEV_STATUS.DEV_NORMAL) {
                    videoManager.disconnectChannel(data.channel, data.caller, this);
                    clearPlayerData(data);
                }

                if (null != data.player) {
                    data.player.onNotifyDeviceStatus(status);
                }
            }
        }
    }

    @Override
    public synchronized void onGetGroupByID(int paramInt, final Group group) {

    }


    /*---------------以下为ICON功能----------------*/

    /** 设置当前频道网络模型 */
    public void SetCurrentChannelModel(int nModel) {
        // Does nothing when the current slot is free or has no channel.
        PlayerData data = playerList[currentIndex];
        if (null == data || null == data.channel || data.status == PlayerData.MonitorStatus.IDLE) {
            return;
        }
        // Derives the stream type that `nModel` needs. `nModel` 2 or 3 gives 0 (2>>1 = 1), while 0
        // or 1 gives 1. A change of stream type forces a reconnect. Otherwise the model is applied
        // and the status is re-requested on the open connection.
        short code = (short) ((nModel >> 1 > 0) ? 0 : 1);
        if (data.channel.getStreamType() != code) {// 若编码不一致 -- 重新链接

            resetChannel(data,nModel);

        } else {
            data.channel.applyCode(nModel);
            videoManager.requestChannelStatus(data.channel, data.caller);
        }

    }

    /** 重链 */
    private void resetChannel(PlayerData data, int nModel) {

        // Skipped for free slots, so there is always a channel to apply the model to.
        if (data.status == PlayerData.MonitorStatus.IDLE || data.channel == null) {
            return ;
        }

        // 记录是否在录像
        boolean isStreaming = videoManager.isStreaming(data.channel.getGlobalId());

        // 若在监视，断开连接
        if (isRealMonitor(data.channel.getGlobalId())) {
            videoManager.disconnectChannel(data.channel, data.caller, this);
        }
        
        data.channel.applyCode(nModel);
        
        // `arg1` is 1 when the channel was recording before the reconnect. The message is sent
        // after 500 ms and is dropped if the slot is cleared first.
        Message msg = handler.obtainMessage(MSG_RECONNECT_CHANNEL, data);
        msg.arg1 = (isStreaming)?1:0;// arg1 记录重连前是否在录像

        // 500毫秒后，重新连接
        handler.sendMessageDelayed(msg, 500);
    }
    /** 设置当前频道服务帧率 */
    public void SetCurrentChannelFrameRate(int nFrameRateIndex) {
        // Frame-rate changes keep the connection and only re-request channel status with the new
        // setting.
        PlayerData data = playerList[currentIndex];
        if (null == data || null == data.channel || data.status == PlayerData.MonitorStatus.IDLE) {
            return;
        }
        data.channel.setFrameRate(nFrameRateIndex);
        videoManager.requestChannelStatus(data.channel, data.caller);
    }

    /** 截图 */
    public boolean catchPicture(String fileName) {
        // Needs a channel and a bound view but not an active status. The view does the actual
        // saving and decides the result.
        PlayerData data = playerList[currentIndex];
        if (data == null || data.channel == null || data.player == null) {
            return false;
        }

        return data.player.saveCurrentView(fileName);
    }

    /** 发送PTZ控制命令 */
    public void controlCurrentPTZ(CM_Dvs_Data.PTZ_CTL_TYPE moveDirect) {
        PlayerData data = playerList[currentIndex];
        if (null == data || null == data.channel || data.status == PlayerData.MonitorStatus.IDLE) {
            return;
        }
        // Sends the PTZ command for the current slot's channel through the device manager.
        devManager.requestChannels(data.channel, CM_Dvs_Data.PTZ_CTL_TYPE.valueOf(moveDirect), 0);
    }

    /** 获取当前监视视图 */
    public MonitorView getCurrentMonitorView() {
        return playerList[currentIndex].player;
    }

    /** 设置当前监视视图 */
    public void setCurrentMonitorView(MonitorView monitorView) {
        // Views that are not bound to any slot leave the selection unchanged.
        int i = getPlayerData(monitorView);
        if (i >= 0) {
            setCurrentIndex(i);
        }
    }

    public CM_Channel currentChannel() {
        return playerList[currentIndex].channel;
    }

    public PlayerData currentPlayerData() {
        return playerList[currentIndex];
    }

    public PlayerData.MonitorStatus currentStatus() {
        return playerList[currentIndex].status;
    }

    /** 关闭n个视频 */
    public void closeMonitorByCount(long numCloseMonitor) {
        // Closes up to `numCloseMonitor` busy slots in array order. A count of zero or less closes
        // nothing.
        for (PlayerData data : playerList) {

            if (numCloseMonitor <= 0) {
                break;
            }

            if (data.status != PlayerData.MonitorStatus.IDLE && data.channel != null) {
                closeMonitor(data.channel.getGlobalId());
                numCloseMonitor--;
            }
        }
    }

    /** 只关闭当前视频框的视频 **/
    public void closeCurrentMonitor() {
        // The current slot is closed only when it holds a channel and is not IDLE.
        PlayerData data = this.playerList[currentIndex];

        if (data == null || data.channel == null || data.status == PlayerData.MonitorStatus.IDLE) {
            return;
        } else {
            closeMonitor(data.channel.getGlobalId());
        }
    }

    /**
     * Reconnects every slot that has a channel, caller and view, whatever its current status, and
     * shows the connecting background.
     */
    public void reConnectAllChannel() {
        for (int i = 0; i < MAX_MONITOR_NUM; i++) {
            PlayerData data = playerList[i];
            if (null == data.channel || null == data.caller) {
                continue;
            } else if (null == data.player) {
                continue;
            } else {
                videoManager.connectChannel(data.channel, data.caller, this);
                devManager.addListener(this);
                data.status = PlayerData.MonitorStatus.CONNECTING;
                data.player.showBackground(data.status);
                data.player.showInitInfoText();
            }
        }
    }

    /**
     * True when any slot holds a channel in a status other than IDLE.
     */
    public boolean isMonitorInBackground() {
        for (int i = 0; i < MAX_MONITOR_NUM; i++) {
            PlayerData data = playerList[i];
            if (data.channel != null && isRealMonitor(data.channel.getGlobalId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reports recording only for an active current slot with a bound view. Otherwise the answer is
     * false, even if the video manager is still streaming.
     */
    public boolean isRecording() {
        PlayerData data = playerList[currentIndex];

        if (data == null || data.channel == null || data.player == null
                || !isRealMonitor(data.channel.getGlobalId())) {
            return false;
        } else {
            return videoManager.isStreaming(data.channel.getGlobalId());
        }
    }

    /**
     * Recording needs an active channel with a bound view. The start time in milliseconds is kept
     * on the slot.
     */
    public void startRecorder(String fileName) {
        PlayerData data = playerList[currentIndex];

        if (data == null || data.channel == null || data.player == null
                || !isRealMonitor(data.channel.getGlobalId())) {
            return;
        } else {
            videoManager.startStreaming(data.channel.getGlobalId(), fileName);
            data.recordingStartDate = System.currentTimeMillis();
            // 显示录像状态信息
            data.player.showRecordingStatusInfo(true);
        }
    }

    /**
     * Unlike the start, this does not check the status, so recording can be stopped on a slot that
     * is no longer monitoring.
     */
    public void stopRecorder() {
        PlayerData data = playerList[currentIndex];

        if (data == null || data.channel == null || data.player == null ) {
            return;
        } else {
            videoManager.stopStreaming(data.channel.getGlobalId());
            data.recordingStartDate = 0;
            // 显示录像状态信息
            data.player.showRecordingStatusInfo(false);
        }
    }

    /**
     * Returns the video manager's stream key for the current channel, or null when the slot has no
     * channel or view.
     */
    public String getCurrentRecorderFileName() {
        PlayerData data = playerList[currentIndex];
        if (data == null || data.channel == null || data.player == null) {
            return null;
        } else {
            return videoManager.getStreamKey(data.channel.getGlobalId());
        }
    }

    /**
     * Only one channel can be listened to at a time, so this fails while `listenningChannel` is
     * set. The channel and caller are stored before `startListen`, and only `stopListen` resets
     * them.
     */
    public boolean Listen(AudioListener listener) {
        PlayerData data = playerList[currentIndex];

        if (data == null || data.channel == null || data.player == null
                || !isRealMonitor(data.channel.getGlobalId()) || listenningChannel != null) {
            return false;
        } else {
            boolean ret;
            listenningChannel = data.channel;
            listenCaller = data.caller;
            SGNetResult result =
                    audioManager.startListen(listenningChannel, listenCaller, listener);
            if (SGNetResult.HR_SUCCESS == result) {
                ret = true;
            } else {
                ret = false;
            }
            return ret;
        }
    }

    /**
     * Asks the audio manager about the stored channel. Returns false when nothing has been
     * started.
     */
    public boolean isListenning() {
        if (listenningChannel != null) {
            return audioManager.isListening(listenningChannel);
        } else {
            return false;
        }
    }

    /**
     * The stored fields are reset even when no channel was set, which leaves the controller ready
     * for a new `Listen`.
     */
    public void stopListen() {
        if (listenningChannel != null) {
            audioManager.stopListen(listenningChannel, listenCaller);
        }
        listenningChannel = null;
        listenCaller = null;
    }
}
