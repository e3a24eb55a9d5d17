/*
 * Stand-in for the ArcSoft face engine (com.arcsoft.face.ErrorInfo), a not-served native face
 * recognition SDK: result codes.
 */
package com.arcsoft.face;

public class ErrorInfo {
    public static final int MOK = 0;
}
