/*
 * Runs the video-monitor client end to end against a MonitorCenter that is started fresh for each
 * test on the port it reports. Tests that need live video go through watchPlayground, which logs
 * in with the center's password, opens device 101's second channel and then blocks until the
 * shared player controller reports MONITORING. Assertions check both what the screens show and
 * what the center recorded, such as the PTZ commands it received. Teardown order matters: every
 * monitor is closed, reconnect is disabled and the core restarted before the center itself stops.
 */
package com.draroren.xqjyp.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.draroren.xqjyp.JobTest;
import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.HomeActivity;
import com.lanlanex.app.center.MyPlayerController;
import com.lanlanex.app.center.videomgr.CM_PlayerController;
import com.lanlanex.app.center.videomgr.PlayerData;
import com.lanlanex.app.sdkdevcenter.CM_SDKDevCenter;
import com.lanlanex.app.ui.CM_LoginActivity;
import com.lanlanex.app.ui.CM_MainActivity;
import com.lanlanex.app.ui.CM_MonitorActivity;
import com.mivino.monitor.center.command.CommandChannelHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.net.ServerSocket;

import stubmonitor.MonitorCenter;

/** The video-monitor client against the stand-in monitor center: login, device tree, live video, listen/record/snapshot. */
public class MonitorTest extends JobTest {
    /**
     * Created and started in startCenter and stopped last in stopCenter, so each test sees only
     * the PTZ commands its own actions caused.
     */
    private MonitorCenter center;
    /**
     * The port returned by center.start(); it is typed into the login form, so no test depends on
     * a fixed port.
     */
    private int port;

    @Before
    public void startCenter() throws Exception {
        center = new MonitorCenter();
        port = center.start();
    }

    @After
    public void stopCenter() {
        // The client is a process-wide singleton: end its session so no reconnect reaches the next test,
        // and free its channels so the next test can open them again.
        player().closeAllMonitor();
        // Reconnect is switched off before restart, and both happen before center.stop, so the
        // client is not left retrying a port this test is about to close.
        CommandChannelHandler core = CM_SDKDevCenter.getSDKDevResCenter().getCenterController().getCoreModule();
        core.reconnectEnabled = false;
        core.restart();
        center.stop();
    }

    private void login(String password, int serverPort) {
        d.start(new Intent().setClassName(d.app(), CM_LoginActivity.class.getName()));
        d.settle(2500);
        d.click("setting");
        d.type("server_ip", "127.0.0.1");
        d.type("server_port", String.valueOf(serverPort));
        d.type("user_passWord", password);
        d.click("login");
    }

    /**
     * Looked up again on every call; both the assertions and stopCenter go through it.
     */
    private CM_PlayerController player() {
        return MyPlayerController.getMyPlayerController(d.app()).getPlayerController();
    }

    /** Logs in, opens device 101 and its second channel, and waits for the first picture. */
    private void watchPlayground() {
        login(MonitorCenter.PASSWORD, port);
        // Waiting for a device name shows the device list has loaded. Row 0 is device 101, and row
        // 1 of its channel list is channel 2, which is why PTZ commands later read 101/2.
        d.waitFor(() -> d.texts().contains("幼儿园大门"), 10000);
        d.item("list_item", 0);
        d.item("list_item", 1);
        // Checking the top activity first makes a failed channel open fail here rather than as a
        // timeout.
        assertEquals(CM_MonitorActivity.class, d.top().getClass());
        // MONITORING is taken as the sign that the first picture has arrived.
        d.waitFor(() -> player().currentStatus() == PlayerData.MonitorStatus.MONITORING, 10000);
    }

    @Test
    public void logsInAndWalksGroupsDevicesChannelsThenBackHome() {
        login(MonitorCenter.PASSWORD, port);
        d.waitFor(() -> d.texts().contains("食堂"), 10000);
        assertEquals(CM_MainActivity.class, d.top().getClass());
        assertTrue(d.texts().containsAll(java.util.Arrays.asList("幼儿园大门", "中一班教室", "设备离线")));
        d.item("list_item", 2); // offline: stays on the device list
        assertTrue(d.texts().contains("食堂"));
        // Row 0 is a working device, and its channel list must show both of its channels.
        d.item("list_item", 0);
        assertTrue(d.texts().containsAll(java.util.Arrays.asList("大门口", "操场")));
        // The first back returns to the device list, which also offers 重新登录; the second back
        // leaves the client for HomeActivity.
        d.backKey();
        assertTrue(d.texts().contains("中一班教室"));
        assertTrue(d.texts().contains("重新登录"));
        d.backKey();
        assertEquals(HomeActivity.class, d.top().getClass());
    }

    @Test
    public void loginErrorsSayWhy() throws Exception {
        // The center is running, so a rejected login must produce the credentials message and keep
        // the login screen on top.
        login("000000", port);
        d.waitFor(() -> d.texts().contains("用户名或密码错误"), 10000);
        assertEquals(CM_LoginActivity.class, d.top().getClass());
        d.click("确定");

        // Binding port 0 gets a free ephemeral port, and try-with-resources releases it again at
        // once.
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            // Only the low 15 bits are kept; for example 50123 & 0x7FFF = 17355.
            closed = s.getLocalPort() & 0x7FFF;
        }
        // Only the port and password are retyped; the host entered by the earlier login stays in
        // the form.
        d.type("server_port", String.valueOf(closed));
        d.type("user_passWord", MonitorCenter.PASSWORD);
        d.click("login");
        d.waitFor(() -> d.texts().contains("连接服务器失败"), 10000);
        assertEquals(CM_LoginActivity.class, d.top().getClass());
    }

    @Test
    public void watchesLiveVideoWithPtzAndFrameRate() {
        watchPlayground();
        // Down and up are dispatched directly to the button with times 100 ms apart, so its touch
        // listener receives a press and a release.
        View up = d.find("up_btn");
        long t = SystemClock.uptimeMillis();
        up.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        up.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 1, 1, 0));
        d.waitFor(() -> center.getPtzCommands().size() >= 2, 5000);
        // The list must hold exactly these two commands in this order, both for device 101,
        // channel 2.
        assertEquals(java.util.Arrays.asList("101/2:2", "101/2:16"), center.getPtzCommands());

        // One press must set the frame rate to 5, both in the label and on the current channel
        // object.
        d.click("plus_btn");
        assertTrue(d.texts().contains("5F"));
        assertEquals(5, player().currentChannel().getFrameRate());

        // The view found by id must be the controller's current monitor view and must already be
        // laid out.
        assertTrue(d.find("monitor") == player().getCurrentMonitorView() && d.find("monitor").getHeight() > 0);
        d.doubleTap("monitor"); // full screen: landscape, no panel
        // Landscape alone is not enough: the stream must also be back in MONITORING after the
        // orientation change before the panel is checked.
        d.waitFor(() -> d.top().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                && player().currentStatus() == PlayerData.MonitorStatus.MONITORING, 10000);
        d.settle(500);
        assertEquals(View.GONE, d.top().findViewById(R.id.pannel).getVisibility());
        d.doubleTap("monitor");
        // A second double tap must return to portrait and show the control panel again.
        d.waitFor(() -> d.top().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT, 10000);
        d.settle(500);
        assertTrue(d.find("pannel").isShown());
    }

    @Test
    public void cancelledPtzTouchStopsTheCameraAndResetsThePanel() {
        watchPlayground();
        View up = d.find("up_btn");
        long t = SystemClock.uptimeMillis();
        up.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // While the up button is held, the centre layout uses the pressed-up background resource.
        assertEquals(R.drawable.ptz_up_pressed_background, shadowOf(d.find("layout_center").getBackground()).getCreatedFromResId());
        // CANCEL is sent instead of UP; the camera must still get the same two commands as on a
        // release, and the background must return to the panel default.
        up.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        d.waitFor(() -> center.getPtzCommands().size() >= 2, 5000);
        assertEquals(java.util.Arrays.asList("101/2:2", "101/2:16"), center.getPtzCommands());
        assertEquals(R.drawable.pannel_control_background, shadowOf(d.find("layout_center").getBackground()).getCreatedFromResId());
    }

    @Test
    public void listensRecordsAndTakesASnapshot() throws Exception {
        watchPlayground();
        d.click("listen_btn");
        d.waitFor(() -> player().isListenning(), 5000);

        d.click("catch_btn");
        // The snapshot must already be on disk right after the tap, as a PNG in the monitor folder
        // of external storage; exactly one file is expected.
        File[] pictures = new File(android.os.Environment.getExternalStorageDirectory(), "monitor").listFiles((dir, name) -> name.endsWith(".png"));
        assertEquals(1, pictures.length);
        byte[] png = java.nio.file.Files.readAllBytes(pictures[0].toPath());
        Bitmap picture = BitmapFactory.decodeByteArray(png, 0, png.length);
        // The saved picture is decoded and must measure 176 by 144 pixels.
        assertEquals(176, picture.getWidth());
        assertEquals(144, picture.getHeight());

        // Recording runs for about two seconds between two taps and must leave a single non-empty
        // .mp4 file in the same folder.
        d.click("recording_btn");
        assertTrue(player().isRecording());
        d.settle(2000);
        d.click("recording_btn");
        File[] videos = new File(android.os.Environment.getExternalStorageDirectory(), "monitor").listFiles((dir, name) -> name.endsWith(".mp4"));
        assertEquals(1, videos.length);
        assertTrue(videos[0].length() > 0);

        // A second tap on listen must turn listening off.
        d.click("listen_btn");
        assertTrue(!player().isListenning());
    }
}
