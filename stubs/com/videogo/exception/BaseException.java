/*
 * Stand-in for the EZ (Ezviz) Open SDK (com.videogo.exception.BaseException), the not-served camera
 * cloud SDK: a failed cloud call with its error code.
 */
package com.videogo.exception;

public class BaseException extends Exception {
    private final int errorCode;

    public BaseException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
