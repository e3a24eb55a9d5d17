/*
 * Stand-in for the ArcSoft face engine (com.arcsoft.face.FaceEngine), a not-served native face
 * recognition SDK. It recognises no faces for real:
 * - active: the licence check is not passed; with no activation server here it always answers
 *   "cannot connect to the server" (94210);
 * - init/unInit succeed;
 * - detectFaces finds one face, the centre half of the picture, in any NV21 picture that is not blank;
 * - process/getLiveness: every face that detectFaces found counts as alive;
 * - extractFaceFeature makes the feature from the picture: the mean brightness of 32x32 cells of the
 *   face box.
 */
package com.arcsoft.face;

import android.content.Context;
import android.graphics.Rect;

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

    private static final int MERR_INVALID_PARAM = 2;
    private static final int MERR_NO_FACE = 81925;
    private static final int MERR_ACTIVATION_SERVER_UNREACHABLE = 94210;
    private static final int GRID = 32;

    public int active(Context context, String appId, String sdkKey) {
        return MERR_ACTIVATION_SERVER_UNREACHABLE;
    }

    public int init(Context context, long detectMode, int orientPriority, int scale, int maxFaceNum, int combinedMask) {
        return ErrorInfo.MOK;
    }

    public int unInit() {
        return ErrorInfo.MOK;
    }

    public int getVersion(VersionInfo versionInfo) {
        versionInfo.version = "stand-in 1.0";
        return ErrorInfo.MOK;
    }

    public int detectFaces(byte[] data, int width, int height, int format, List<FaceInfo> faceInfoList) {
        if (!valid(data, width, height, format) || faceInfoList == null) return MERR_INVALID_PARAM;
        byte first = data[0];
        for (int i = 1; i < width * height; i++) {
            if (data[i] != first) {
                faceInfoList.add(new FaceInfo(new Rect(width / 4, height / 4, width * 3 / 4, height * 3 / 4), ASF_OC_0));
                return ErrorInfo.MOK;
            }
        }
        return MERR_NO_FACE;
    }

    public int extractFaceFeature(byte[] data, int width, int height, int format, FaceInfo face, FaceFeature feature) {
        if (!valid(data, width, height, format) || face == null || feature == null) return MERR_INVALID_PARAM;
        Rect box = new Rect(face.getRect());
        if (!box.intersect(0, 0, width, height)) return MERR_INVALID_PARAM;
        byte[] out = new byte[FaceFeature.FEATURE_SIZE];
        for (int cy = 0; cy < GRID; cy++) {
            for (int cx = 0; cx < GRID; cx++) {
                int x0 = box.left + box.width() * cx / GRID, x1 = Math.max(x0 + 1, box.left + box.width() * (cx + 1) / GRID);
                int y0 = box.top + box.height() * cy / GRID, y1 = Math.max(y0 + 1, box.top + box.height() * (cy + 1) / GRID);
                long sum = 0;
                for (int y = y0; y < y1; y++) {
                    for (int x = x0; x < x1; x++) sum += data[y * width + x] & 0xFF;
                }
                out[cy * GRID + cx] = (byte) (sum / ((long) (x1 - x0) * (y1 - y0)));
            }
        }
        feature.featureData = out;
        return ErrorInfo.MOK;
    }

    private int processedFaces;

    public int process(byte[] data, int width, int height, int format, List<FaceInfo> faceInfoList, int combinedMask) {
        if (!valid(data, width, height, format) || faceInfoList == null) return MERR_INVALID_PARAM;
        processedFaces = (combinedMask & ASF_LIVENESS) != 0 ? faceInfoList.size() : 0;
        return ErrorInfo.MOK;
    }

    public int getLiveness(List<LivenessInfo> livenessInfoList) {
        if (livenessInfoList == null) return MERR_INVALID_PARAM;
        for (int i = 0; i < processedFaces; i++) livenessInfoList.add(new LivenessInfo(LivenessInfo.ALIVE));
        return ErrorInfo.MOK;
    }

    private static boolean valid(byte[] data, int width, int height, int format) {
        return data != null && format == CP_PAF_NV21 && width > 0 && height > 0 && data.length >= width * height * 3 / 2;
    }
}
