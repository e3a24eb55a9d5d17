/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.SDKInitializer), a not-served map service: there is
 * no map engine to start; MapView draws a plain map by itself.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }
}
