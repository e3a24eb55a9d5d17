/*
 * Stand-in for the Baidu location SDK (com.baidu.location.LocationClientOption), a not-served location
 * service: the settings of a LocationClient.
 */
package com.baidu.location;

public class LocationClientOption {
    private String coorType = "gcj02";

    public String getCoorType() {
        return coorType;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }
}
