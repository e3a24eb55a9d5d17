/*
 * Holds one list row: the name shown, the camera number and the EZCameraInfo handed to live play.
 */
package com.draroren.xqjyp.func.home.camera;

import com.videogo.openapi.bean.EZCameraInfo;

public class CameraItem {
    String name;
    int cameraNo;
    EZCameraInfo cameraInfo;

    public CameraItem() {
    }

    public CameraItem(String name, int groupId, EZCameraInfo cameraInfo) {
        this.name = name;
        this.cameraNo = groupId;
        this.cameraInfo = cameraInfo;
    }
}
