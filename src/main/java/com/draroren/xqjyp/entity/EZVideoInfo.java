/*
 * Holds an access token, an app key and a list of devices. Each device is a DeviceListBean with a
 * serial and a list of camera numbers, and every field has a getter and a setter.
 */
package com.draroren.xqjyp.entity;

import java.util.List;

public class EZVideoInfo {

    private String accessToken;
    /**
     * The field name starts with a capital letter, so any mapping based on field names has to use
     * EzvizAppKey exactly. The setter assigns it without this.
     */
    private String EzvizAppKey;
    private List<DeviceListBean> deviceList;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getEzvizAppKey() {
        return EzvizAppKey;
    }

    public void setEzvizAppKey(String ezvizAppKey) {
        EzvizAppKey = ezvizAppKey;
    }

    public List<DeviceListBean> getDeviceList() {
        return deviceList;
    }

    public void setDeviceList(List<DeviceListBean> deviceList) {
        this.deviceList = deviceList;
    }

    @Override
    public String toString() {
        // Prints the token and the device list, which calls each DeviceListBean's toString. The
        // app key is not printed.
        return "EZVideoInfo{" +
                "accessToken='" + accessToken + '\'' +
                ", deviceList=" + deviceList +
                '}';
    }

    public static class DeviceListBean {

        private String deviceSerial;
        /**
         * A device holds a list of camera numbers rather than a single one, for example [1, 2].
         */
        private List<Integer> cameraNo;

        public String getDeviceSerial() {
            return deviceSerial;
        }

        public void setDeviceSerial(String deviceSerial) {
            this.deviceSerial = deviceSerial;
        }

        public List<Integer> getCameraNo() {
            return cameraNo;
        }

        public void setCameraNo(List<Integer> cameraNo) {
            this.cameraNo = cameraNo;
        }

        @Override
        public String toString() {
            return "DeviceListBean{" +
                    "deviceSerial='" + deviceSerial + '\'' +
                    ", cameraNo=" + cameraNo +
                    '}';
        }
    }
}
