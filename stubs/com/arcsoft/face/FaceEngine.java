/*
 * Stand-in for the ArcSoft face engine (com.arcsoft.face.FaceEngine), a not-served native face
 * recognition SDK. Its licence check is not passed here:
 * - active: with no activation server it always answers "cannot connect to the server" (94210);
 * - init: the engine is not activated, so it answers "not activated" (90115);
 * - detectFaces, extractFaceFeature, process, getLiveness: the engine was not initialised, so they
 *   answer "bad state" (5) and find nothing; unInit and getVersion answer as usual.
 */
package com.arcsoft.face;

import android.content.Context;

import java.util.List;

public class FaceEngine {
    public static final long ASF_DETECT_MODE_IMAGE = 0xFFFFFFFFL;
    public static final int ASF_FACE_DETECT = 0x1;
    public static final int ASF_FACE_RECOGNITION = 0x4;
    public static final int ASF_LIVENESS = 0x80;
    public static final int CP_PAF_NV21 = 2050;
    public static final int ASF_OC_0 = 0x1;
    public static final int ASF_OC_90 = 0x2;
    public static final int ASF_OC_270 = 0x3;
    public static final int ASF_OC_180 = 0x4;

    private static final int MERR_BAD_STATE = 5;
    private static final int MERR_ASF_NOT_ACTIVATED = 90115;
    private static final int MERR_ACTIVATION_SERVER_UNREACHABLE = 94210;

    public int active(Context context, String appId, String sdkKey) {
        return MERR_ACTIVATION_SERVER_UNREACHABLE;
    }

    public int init(Context context, long detectMode, int orientPriority, int scale, int maxFaceNum, int combinedMask) {
        return MERR_ASF_NOT_ACTIVATED;
    }

    public int unInit() {
        return ErrorInfo.MOK;
    }

    public int getVersion(VersionInfo versionInfo) {
        versionInfo.version = "stand-in 1.0";
        return ErrorInfo.MOK;
    }

    public int detectFaces(byte[] data, int width, int height, int format, List<FaceInfo> faceInfoList) {
        return MERR_BAD_STATE;
    }

    public int extractFaceFeature(byte[] data, int width, int height, int format, FaceInfo face, FaceFeature feature) {
        return MERR_BAD_STATE;
    }

    public int process(byte[] data, int width, int height, int format, List<FaceInfo> faceInfoList, int combinedMask) {
        return MERR_BAD_STATE;
    }

    public int getLiveness(List<LivenessInfo> livenessInfoList) {
        return MERR_BAD_STATE;
    }
}
