/*
 * Stand-in for the Baidu trace SDK (com.baidu.trace.api.entity.OnEntityListener), a not-served vehicle
 * tracking service: receives the answer to LBSTraceClient.queryEntityList on the main thread.
 */
package com.baidu.trace.api.entity;

public abstract class OnEntityListener {
    public void onEntityListCallback(EntityListResponse response) {
    }
}
