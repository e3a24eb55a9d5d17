/*
 * Stand-in for the Baidu trace SDK (com.baidu.trace.api.entity.EntityInfo), a not-served vehicle
 * tracking service: one tracked entity's last reported position.
 */
package com.baidu.trace.api.entity;

import com.baidu.trace.model.LatestLocation;

public class EntityInfo {
    private final LatestLocation latestLocation;

    public EntityInfo(LatestLocation latestLocation) {
        this.latestLocation = latestLocation;
    }

    public LatestLocation getLatestLocation() {
        return latestLocation;
    }
}
