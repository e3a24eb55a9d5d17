/*
 * Stand-in for the ArcSoft face engine (com.arcsoft.face.FaceInfo), a not-served native face
 * recognition SDK: a detected face's box and orientation.
 */
package com.arcsoft.face;

import android.graphics.Rect;

public class FaceInfo {
    private final Rect rect;
    private final int orient;

    public FaceInfo(Rect rect, int orient) {
        this.rect = rect;
        this.orient = orient;
    }

    public Rect getRect() {
        return rect;
    }

    public int getOrient() {
        return orient;
    }

    @Override
    public String toString() {
        return "FaceInfo{" + rect + ", orient=" + orient + "}";
    }
}
