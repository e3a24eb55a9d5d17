/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.map.Marker), a not-served map service: a marker
 * shown on a BaiduMap until removed.
 */
package com.baidu.mapapi.map;

public class Marker {
    private final BaiduMap map;
    final MarkerOptions options;

    Marker(BaiduMap map, MarkerOptions options) {
        this.map = map;
        this.options = options;
    }

    public void remove() {
        map.remove(this);
    }
}
