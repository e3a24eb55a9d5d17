/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.map.BaiduMap), a not-served map service: keeps the
 * markers and the map status that its MapView draws.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * animateMapStatus jumps at once, without the real SDK's animation, keeping the old centre when
 * the update has none; each change repaints the MapView.
 */
public class BaiduMap {
    private final MapView view;
    final List<Marker> markers = new ArrayList<>();
    MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12f);
    private boolean myLocationEnabled;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public Marker addOverlay(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        synchronized (markers) {
            markers.add(marker);
        }
        view.postInvalidate();
        return marker;
    }

    public void animateMapStatus(MapStatusUpdate update) {
        MapStatus s = update.status;
        status = new MapStatus(s.target != null ? s.target : status.target, s.zoom);
        view.postInvalidate();
    }

    void remove(Marker marker) {
        synchronized (markers) {
            markers.remove(marker);
        }
        view.postInvalidate();
    }
}
