/*
 * Stand-in for the ArcSoft face engine (com.arcsoft.face.VersionInfo), a not-served native face
 * recognition SDK: the engine's version, filled by FaceEngine.getVersion.
 */
package com.arcsoft.face;

public class VersionInfo {
    String version = "";

    @Override
    public String toString() {
        return version;
    }
}
