/*
 * Stand-in for the Baidu trace SDK (com.baidu.trace.model.LatestLocation), a not-served vehicle
 * tracking service: where an entity last reported.
 */
package com.baidu.trace.model;

import com.baidu.mapapi.model.LatLng;

public class LatestLocation {
    private final LatLng location;

    public LatestLocation(LatLng location) {
        this.location = location;
    }

    public LatLng getLocation() {
        return location;
    }

    @Override
    public String toString() {
        return String.valueOf(location);
    }
}
