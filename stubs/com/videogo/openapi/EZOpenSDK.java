/*
 * Stand-in for the EZ (Ezviz) Open SDK (com.videogo.openapi.EZOpenSDK), the not-served camera cloud
 * SDK. The cloud's camera list is asked of the app's back end: POST http://ezcloud.example/?s=/camera/list
 * with accessToken, pageStart, pageSize; it answers {"code":"200","data":[{"deviceSerial","cameraNo",
 * "cameraName"}]} (any other code is the error). Players are EZPlayer stand-ins that show a plain frame.
 */
package com.videogo.openapi;

import android.app.Application;

import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EZOpenSDK {
    private static final String CLOUD = "http://ezcloud.example/?s=";
    private static EZOpenSDK instance;
    private String accessToken;
    private final Map<String, Integer> videoLevels = new HashMap<>();

    /**
     * Does nothing here; the SDK uses this call to switch its own log output on or off.
     */
    public static void showSDKLog(boolean show) {
    }

    public static void enableP2P(boolean enable) {
    }

    /**
     * appKey and apiUrl are ignored, nothing native is loaded and the result is always true; the
     * SDK's initLib registers the app key and loads its native libraries.
     */
    public static synchronized boolean initLib(Application application, String appKey, String apiUrl) {
        if (instance == null) instance = new EZOpenSDK();
        return true;
    }

    /** Null until initLib, as with the real SDK. */
    public static synchronized EZOpenSDK getInstance() {
        return instance;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public List<EZDeviceInfo> getDeviceList(int pageStart, int pageSize) throws BaseException {
        JSONArray cameras = call("/camera/list", "accessToken=" + encode(accessToken)
                + "&pageStart=" + pageStart + "&pageSize=" + pageSize).optJSONArray("data");
        Map<String, EZDeviceInfo> devices = new LinkedHashMap<>();
        for (int i = 0; cameras != null && i < cameras.length(); i++) {
            JSONObject c = cameras.optJSONObject(i);
            String serial = c.optString("deviceSerial");
            EZDeviceInfo device = devices.get(serial);
            if (device == null) devices.put(serial, device = new EZDeviceInfo(serial));
            device.getCameraInfoList().add(new EZCameraInfo(serial, c.optInt("cameraNo"), c.optString("cameraName")));
        }
        return new ArrayList<>(devices.values());
    }

    public EZPlayer createPlayer(String deviceSerial, int cameraNo) {
        return new EZPlayer(this, deviceSerial, cameraNo);
    }

    /**
     * The level is only stored in this object for EZPlayer to read, and only a missing token
     * fails; the SDK sends the level to the cloud for that device.
     */
    public boolean setVideoLevel(String deviceSerial, int cameraNo, int videoLevel) throws BaseException {
        if (accessToken == null) throw new BaseException("no access token", 10002);
        videoLevels.put(deviceSerial + "/" + cameraNo, videoLevel);
        return true;
    }

    boolean hasToken() {
        return accessToken != null;
    }

    int videoLevel(String deviceSerial, int cameraNo) {
        Integer level = videoLevels.get(deviceSerial + "/" + cameraNo);
        return level == null ? 0 : level;
    }

    private static JSONObject call(String route, String form) throws BaseException {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(CLOUD + route).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            }
            JSONObject reply = new JSONObject(body.toString("UTF-8"));
            int code = reply.optInt("code", 99999);
            if (code != 200) throw new BaseException(reply.optString("msg"), code);
            return reply;
        } catch (IOException | JSONException e) {
            throw new BaseException(e.toString(), 99991);
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
