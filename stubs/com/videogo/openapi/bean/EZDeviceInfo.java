/*
 * Stand-in for the EZ (Ezviz) Open SDK (com.videogo.openapi.bean.EZDeviceInfo), the not-served camera
 * cloud SDK: one device of the account and its cameras.
 */
package com.videogo.openapi.bean;

import java.util.ArrayList;
import java.util.List;

public class EZDeviceInfo {
    private final String deviceSerial;
    private final List<EZCameraInfo> cameraInfoList = new ArrayList<>();

    public EZDeviceInfo(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    public List<EZCameraInfo> getCameraInfoList() {
        return cameraInfoList;
    }

    @Override
    public String toString() {
        return deviceSerial + " " + cameraInfoList;
    }
}
