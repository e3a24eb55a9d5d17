/*
 * Stand-in for the Baidu trace SDK (com.baidu.trace.api.entity.EntityListResponse), a not-served vehicle
 * tracking service: the entities a query found (empty when none or on failure).
 */
package com.baidu.trace.api.entity;

import java.util.List;

public class EntityListResponse {
    private final List<EntityInfo> entities;

    public EntityListResponse(List<EntityInfo> entities) {
        this.entities = entities;
    }

    public List<EntityInfo> getEntities() {
        return entities;
    }
}
