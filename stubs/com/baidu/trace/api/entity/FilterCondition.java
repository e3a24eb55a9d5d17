/*
 * Stand-in for the Baidu trace SDK (com.baidu.trace.api.entity.FilterCondition), a not-served vehicle
 * tracking service: which entities an EntityListRequest asks for.
 */
package com.baidu.trace.api.entity;

import java.util.List;

public class FilterCondition {
    private List<String> entityNames;
    private long activeTime;

    public List<String> getEntityNames() {
        return entityNames;
    }

    public void setEntityNames(List<String> entityNames) {
        this.entityNames = entityNames;
    }

    /** Only entities that reported at or after this time (epoch seconds). */
    public long getActiveTime() {
        return activeTime;
    }

    public void setActiveTime(long activeTime) {
        this.activeTime = activeTime;
    }
}
