/*
 * Checks the video monitoring list, reached from the home tab, against the nursery's video info. A
 * camera moved to a number the device list does not name must disappear. A nursery without
 * ezVideoInfo must get an error toast and stay on HomeActivity. The live view test opens the
 * second camera, waits for a rate text ending in "k/s ", enters full screen with its button and
 * leaves it with back.
 */
package com.draroren.xqjyp.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.view.View;

import com.draroren.xqjyp.JobTest;
import com.draroren.xqjyp.UerbParentsApplication;
import com.draroren.xqjyp.activity.HomeActivity;
import com.draroren.xqjyp.func.home.camera.CameraActivity;
import com.draroren.xqjyp.func.home.camera.CameraRealPlayActivity;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

/** Home module 9: the cameras the nursery's video info allows, and live view of one. */
public class CameraTest extends JobTest {
    private void openCameras() {
        d.login("13800000001", "123456");
        d.click("btn_tab_home");
        d.click("视频监控");
    }

    @Test
    public void listShowsOnlyTheCamerasTheVideoInfoNames() throws Exception {
        // the playground camera moves to a number the nursery's deviceList does not name
        for (JSONObject c : server.rows("cameras")) {
            // The row is changed before the login and list load, so the list request sees the
            // camera under its new number.
            if (c.optString("cameraName").equals("操场")) c.put("cameraNo", 3);
        }
        openCameras();
        assertEquals(CameraActivity.class, d.top().getClass());
        List<String> shown = d.texts();
        assertTrue(shown.toString(), shown.contains("小一班教室") && shown.contains("大二班教室"));
        assertFalse(shown.contains("操场"));
    }

    @Test
    public void nurseryWithoutVideoInfoIsToldSo() {
        server.rows("nurseries").get(0).remove("ezVideoInfo");
        UerbParentsApplication.setVideoInfo(null); // a fresh process: no earlier login's video info
        openCameras();
        assertTrue(d.toasts().contains("错误,您所在幼儿园可能尚不支持视频监控!"));
        assertEquals(HomeActivity.class, d.screen().getClass());
    }

    @Test
    public void liveViewShowsRateAndGoesFullScreenAndBack() {
        openCameras();
        // Item 1 is the second listed camera, whose name must then show on the live view.
        d.item("rv_camera", 1);
        assertEquals(CameraRealPlayActivity.class, d.top().getClass());
        assertTrue(d.texts().contains("大二班教室"));
        d.waitFor(() -> d.texts().stream().anyMatch(t -> t.endsWith("k/s ")), 5000);

        d.click("fullscreen_button");
        // Full screen means a landscape request and a hidden rl_header, found through the surface
        // view's root view.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, d.top().getRequestedOrientation());
        assertEquals(View.GONE, d.find("realplay_sv").getRootView().findViewById(
                com.draroren.xqjyp.R.id.rl_header).getVisibility());

        // The first back leaves full screen in the same activity, with portrait requested again.
        // Only a second back returns to CameraActivity.
        d.back();
        assertEquals(CameraRealPlayActivity.class, d.top().getClass());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, d.top().getRequestedOrientation());
        d.back();
        assertEquals(CameraActivity.class, d.top().getClass());
    }
}
