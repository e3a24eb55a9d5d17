package com.ihsanbal.logging;

/**
 * How much of each request and response LoggingInterceptor prints.
 */
public enum Level {
    /** nothing */
    NONE,
    /** url, method, code, time, headers and bodies */
    BASIC,
    /** headers only */
    HEADERS,
    /** bodies only */
    BODY
}
