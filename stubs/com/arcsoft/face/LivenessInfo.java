/*
 * Stand-in for the ArcSoft face engine's liveness result (com.arcsoft.face.LivenessInfo), a
 * not-served native SDK: one face's liveness as FaceEngine.getLiveness reports it.
 */
package com.arcsoft.face;

public class LivenessInfo {
    public static final int UNKNOWN = -1;

    private int liveness = UNKNOWN;

    public int getLiveness() {
        return liveness;
    }
}
