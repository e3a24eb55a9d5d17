package com.ihsanbal.logging;

/**
 * Receives LoggingInterceptor's lines instead of android.util.Log.
 */
public interface Logger {
    void log(int level, String tag, String msg);
}
