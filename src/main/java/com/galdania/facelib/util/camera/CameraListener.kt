package com.galdania.facelib.util.camera

import android.hardware.Camera

/**
 * What CameraHelper reports: the opened camera, every preview frame (NV21), closing, errors.
 */
interface CameraListener {
    fun onCameraOpened(camera: Camera?, cameraId: Int, displayOrientation: Int, isMirror: Boolean)

    fun onPreview(nv21: ByteArray?, camera: Camera?)

    fun onCameraClosed()

    fun onCameraError(e: Exception?)
}
