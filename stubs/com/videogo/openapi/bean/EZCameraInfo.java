/*
 * Stand-in for the EZ (Ezviz) Open SDK (com.videogo.openapi.bean.EZCameraInfo), the not-served camera
 * cloud SDK: one camera (channel) of a device, as the cloud lists it.
 */
package com.videogo.openapi.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class EZCameraInfo implements Parcelable {
    private final String deviceSerial;
    private final int cameraNo;
    private final String cameraName;

    public EZCameraInfo(String deviceSerial, int cameraNo, String cameraName) {
        this.deviceSerial = deviceSerial;
        this.cameraNo = cameraNo;
        this.cameraName = cameraName;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public int getCameraNo() {
        return cameraNo;
    }

    public String getCameraName() {
        return cameraName;
    }

    @Override
    public String toString() {
        return deviceSerial + "/" + cameraNo + " " + cameraName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only the serial, number and name are parcelled; the SDK's EZCameraInfo carries more fields,
     * such as the video level.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(deviceSerial);
        out.writeInt(cameraNo);
        out.writeString(cameraName);
    }

    public static final Creator<EZCameraInfo> CREATOR = new Creator<EZCameraInfo>() {
        @Override
        public EZCameraInfo createFromParcel(Parcel in) {
            return new EZCameraInfo(in.readString(), in.readInt(), in.readString());
        }

        @Override
        public EZCameraInfo[] newArray(int size) {
            return new EZCameraInfo[size];
        }
    };
}
