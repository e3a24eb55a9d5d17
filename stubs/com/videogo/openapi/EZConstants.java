/*
 * Stand-in for the EZ (Ezviz) Open SDK (com.videogo.openapi.EZConstants), the not-served camera cloud
 * SDK: the picture quality levels the app asks for.
 */
package com.videogo.openapi;

public class EZConstants {
    public enum EZVideoLevel {
        VIDEO_LEVEL_HD(2);

        private final int level;

        EZVideoLevel(int level) {
            this.level = level;
        }

        public int getVideoLevel() {
            return level;
        }
    }
}
