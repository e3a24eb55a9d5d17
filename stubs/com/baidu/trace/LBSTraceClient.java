/*
 * Stand-in for the Baidu trace SDK (com.baidu.trace.LBSTraceClient), a not-served vehicle tracking
 * service. Positions are asked of the app's back end: GET http://yingyan.example/?s=/entity/list with
 * service_id, entity_names (comma-separated), active_time, page_index, page_size; it answers
 * {"status":0,"entities":[{"latest_location":{"latitude","longitude"}}]}. No answer, or any other
 * status, is an empty list. The listener is called on the main thread.
 */
package com.baidu.trace;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.mapapi.model.LatLng;
import com.baidu.trace.api.entity.EntityInfo;
import com.baidu.trace.api.entity.EntityListRequest;
import com.baidu.trace.api.entity.EntityListResponse;
import com.baidu.trace.api.entity.FilterCondition;
import com.baidu.trace.api.entity.OnEntityListener;
import com.baidu.trace.model.LatestLocation;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Each query starts its own thread, which reads the whole reply, keeps only each entity's
 * latest_location as a LatLng, and hands the list to the listener through a Handler on the main
 * looper; only the entity names are URL-encoded, since the other parameters are numbers.
 */
public class LBSTraceClient {
    private static final String TRACE = "http://yingyan.example/?s=";
    private final Handler main = new Handler(Looper.getMainLooper());

    public LBSTraceClient(Context context) {
    }

    public void queryEntityList(final EntityListRequest request, final OnEntityListener listener) {
        FilterCondition filter = request.getFilterCondition();
        final String url = TRACE + "/entity/list&service_id=" + request.getServiceId()
                + "&page_index=" + request.getPageIndex() + "&page_size=" + request.getPageSize()
                + (filter == null ? "" : "&active_time=" + filter.getActiveTime() + "&entity_names="
                + encode(filter.getEntityNames() == null ? "" : TextUtils.join(",", filter.getEntityNames())));
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<EntityInfo> entities = fetch(url);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onEntityListCallback(new EntityListResponse(entities));
                    }
                });
            }
        }).start();
    }

    private static List<EntityInfo> fetch(String url) {
        List<EntityInfo> entities = new ArrayList<>();
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            JSONObject reply = new JSONObject(body.toString("UTF-8"));
            JSONArray list = reply.optInt("status", -1) == 0 ? reply.optJSONArray("entities") : null;
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject loc = list.getJSONObject(i).getJSONObject("latest_location");
                entities.add(new EntityInfo(new LatestLocation(
                        new LatLng(loc.getDouble("latitude"), loc.getDouble("longitude")))));
            }
        } catch (Exception e) {
            Log.w("LBSTraceClient", "entity list: " + e);
        }
        return entities;
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
