/*
 * Stand-in for the ArcSoft face engine (com.arcsoft.face.FaceFeature), a not-served native face
 * recognition SDK: a face's feature bytes, filled by FaceEngine.extractFaceFeature.
 */
package com.arcsoft.face;

public class FaceFeature {
    public static final int FEATURE_SIZE = 1024;
    byte[] featureData = new byte[FEATURE_SIZE];

    public byte[] getFeatureData() {
        return featureData;
    }
}
