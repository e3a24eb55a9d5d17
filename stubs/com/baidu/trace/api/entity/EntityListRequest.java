/*
 * Stand-in for the Baidu trace SDK (com.baidu.trace.api.entity.EntityListRequest), a not-served vehicle
 * tracking service: a query for the tracked entities of a service.
 */
package com.baidu.trace.api.entity;

public class EntityListRequest {
    private long serviceId;
    private int pageIndex = 1;
    private int pageSize = 100;
    private FilterCondition filterCondition;

    public long getServiceId() {
        return serviceId;
    }

    public void setServiceId(long serviceId) {
        this.serviceId = serviceId;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public FilterCondition getFilterCondition() {
        return filterCondition;
    }

    public void setFilterCondition(FilterCondition filterCondition) {
        this.filterCondition = filterCondition;
    }
}
