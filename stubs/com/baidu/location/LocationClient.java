/*
 * Stand-in for the Baidu location SDK (com.baidu.location.LocationClient), a not-served location
 * service: it has no positioning, so a started client delivers no fix.
 */
package com.baidu.location;

import android.content.Context;

public class LocationClient {
    private LocationClientOption locOption = new LocationClientOption();

    public LocationClient(Context context) {
    }

    public LocationClientOption getLocOption() {
        return locOption;
    }

    public void setLocOption(LocationClientOption option) {
        locOption = option;
    }

    public void start() {
    }

    public void stop() {
    }
}
