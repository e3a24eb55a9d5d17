/*
 * Stand-in for the ArcSoft face engine's liveness result (com.arcsoft.face.LivenessInfo), a
 * not-served native SDK: one face's liveness as FaceEngine.getLiveness reports it.
 */
package com.arcsoft.face;

public class LivenessInfo {
    public static final int UNKNOWN = -1;
    public static final int ALIVE = 1;

    private int liveness;

    public LivenessInfo() {
        this(UNKNOWN);
    }

    LivenessInfo(int liveness) {
        this.liveness = liveness;
    }

    public int getLiveness() {
        return liveness;
    }
}
