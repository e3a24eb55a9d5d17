/*
 * Opens a Camera by id on the TextureView's surface, sets its display orientation and a preview
 * size shaped like the screen, and passes frames and lifecycle events to the CameraListener.
 * start() opens the camera at once when the surface exists; otherwise it registers this object so
 * that onSurfaceTextureAvailable opens it later, and destroying the surface releases the camera.
 * open and release are synchronized on this object and share only the camera field.
 */
package com.galdania.facelib.util.camera

import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.util.DisplayMetrics
import android.view.TextureView

/**
 * Opens a camera, shows its preview on a TextureView and hands every preview frame to the
 * listener. The camera opens once the view's surface is available; a missing or busy camera is
 * reported through onCameraError.
 */
class CameraHelper private constructor(builder: Builder) : TextureView.SurfaceTextureListener {
    private val metrics: DisplayMetrics? = builder.metrics
    private val rotation = builder.rotation
    private val cameraId = builder.cameraId
    private val isMirror = builder.isMirror
    private val previewView: TextureView? = builder.previewView
    private val listener: CameraListener? = builder.cameraListener
    private var camera: Camera? = null

    fun start() {
        val view = previewView ?: return
        if (view.isAvailable) {
            open(view.surfaceTexture)
        } else {
            view.surfaceTextureListener = this
        }
    }

    @Synchronized
    private fun open(texture: SurfaceTexture?) {
        // A second open, such as from start and the surface callback both firing, is ignored while
        // a camera is held.
        if (camera != null) return
        try {
            val info = Camera.CameraInfo()
            Camera.getCameraInfo(cameraId, info)
            val degrees = rotation * 90
            // Rotation is taken as quarter turns. A back camera with sensor 90 and rotation 0
            // gives 90; a front camera with sensor 270 gives (360 - 270) % 360 = 90, the front
            // formula also undoing the mirror.
            val displayOrientation = if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
                (360 - (info.orientation + degrees) % 360) % 360
            else
                (info.orientation - degrees + 360) % 360
            val opened = Camera.open(cameraId)
            // The camera is stored before setup, so a failure in the steps below reaches release
            // and the camera is stopped.
            camera = opened
            opened.setDisplayOrientation(displayOrientation)
            val parameters = opened.parameters
            // When no size is chosen, the camera keeps its default preview size.
            bestPreviewSize(parameters.supportedPreviewSizes)?.let { parameters.setPreviewSize(it.width, it.height) }
            opened.parameters = parameters
            opened.setPreviewTexture(texture)
            opened.setPreviewCallback { data, cam -> listener?.onPreview(data, cam) }
            opened.startPreview()
            listener?.onCameraOpened(opened, cameraId, displayOrientation, isMirror)
        } catch (e: Exception) {
            // If Camera.open itself threw, camera is still null, so release returns without
            // calling onCameraClosed.
            release()
            listener?.onCameraError(e)
        }
    }

    /**
     * The supported size whose shape is closest to the screen's.
     */
    private fun bestPreviewSize(sizes: List<Camera.Size>?): Camera.Size? {
        val m = metrics ?: return null
        if (m.widthPixels == 0 || m.heightPixels == 0) return null
        // The ratio is long side over short side, so a 1080x1920 screen gives about 1.78 and a
        // 1280x720 size wins over 640x480 at 1.33.
        val screenRatio = maxOf(m.widthPixels, m.heightPixels).toFloat() / minOf(m.widthPixels, m.heightPixels)
        return sizes?.minByOrNull { Math.abs(it.width.toFloat() / it.height - screenRatio) }
    }

    @Synchronized
    fun release() {
        val opened = camera ?: return
        camera = null
        // The frame callback is cleared first so that no frame reaches the listener after the
        // camera is gone.
        opened.setPreviewCallback(null)
        opened.stopPreview()
        opened.release()
        listener?.onCameraClosed()
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        open(surface)
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        release()
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
    }

    class Builder {
        internal var metrics: DisplayMetrics? = null
        internal var rotation = 0
        internal var cameraId = 0
        internal var isMirror = false
        internal var previewView: TextureView? = null
        internal var cameraListener: CameraListener? = null

        fun metrics(metrics: DisplayMetrics) = apply { this.metrics = metrics }
        fun rotation(rotation: Int) = apply { this.rotation = rotation }
        fun cameraId(cameraId: Int) = apply { this.cameraId = cameraId }
        fun isMirror(isMirror: Boolean) = apply { this.isMirror = isMirror }
        fun previewView(previewView: TextureView) = apply { this.previewView = previewView }
        fun cameraListener(cameraListener: CameraListener) = apply { this.cameraListener = cameraListener }
        fun build() = CameraHelper(this)
    }
}
