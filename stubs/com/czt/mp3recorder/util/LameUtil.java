// Stand-in for the czt AndroidMp3Recorder encoder (LameUtil), not served: the same native calls, made
// by src/main/c/lameutil.c on the system's LAME library (libmp3lame).
package com.czt.mp3recorder.util;

public class LameUtil {

    static {
        System.loadLibrary("lameutil");
    }

    public static native void init(int inSamplerate, int inChannel, int outSamplerate, int outBitrate, int quality);

    public static native int encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf);

    public static native int flush(byte[] mp3buf);

    public static native void close();
}
