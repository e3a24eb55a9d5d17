/*
 * Converts face boxes from preview-frame pixels to overlay-view pixels and hands them to a
 * FaceRectView. Each box is first mirrored horizontally when needed, then rotated into the
 * displayed orientation, then scaled to the view size on each axis.
 */
package com.galdania.facelib.util

import android.graphics.Rect
import android.hardware.Camera
import com.galdania.facelib.feature.TrackedFace
import com.galdania.facelib.widget.FaceRectView

/**
 * Maps face boxes from the camera's preview frame to the preview view: mirrored for the front
 * camera (and flipped again when isMirror is set), rotated by the display orientation, then scaled.
 */
class DrawHelper(
        private val previewWidth: Int,
        private val previewHeight: Int,
        private val viewWidth: Int,
        private val viewHeight: Int,
        private val displayOrientation: Int,
        cameraId: Int,
        isMirror: Boolean) {

    /**
     * Mirroring applies when exactly one of "front camera" and isMirror holds, so isMirror undoes
     * the front camera's flip.
     */
    private val mirror = (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) != isMirror

    fun draw(faceRectView: FaceRectView, faces: List<TrackedFace>) {
        faceRectView.setRects(faces.map { adjustRect(it.rect) })
    }

    private fun adjustRect(rect: Rect): Rect {
        val w = previewWidth
        val h = previewHeight
        // With a width of 640, a box from x 100 to 200 mirrors to x 440 to 540.
        val r = if (mirror) Rect(w - rect.right, rect.top, w - rect.left, rect.bottom) else Rect(rect)
        val rotated = when (displayOrientation) {
            90 -> Rect(h - r.bottom, r.left, h - r.top, r.right)
            180 -> Rect(w - r.right, h - r.bottom, w - r.left, h - r.top)
            270 -> Rect(r.top, w - r.right, r.bottom, w - r.left)
            else -> r
        }
        // At 90 or 270 degrees the frame's sides swap, so a 640x480 preview on a 720x960 view
        // gives a 480x640 frame and a scale of 1.5 on both axes.
        val frameWidth = if (displayOrientation % 180 == 0) w else h
        val frameHeight = if (displayOrientation % 180 == 0) h else w
        val sx = viewWidth.toFloat() / frameWidth
        val sy = viewHeight.toFloat() / frameHeight
        return Rect((rotated.left * sx).toInt(), (rotated.top * sy).toInt(),
                (rotated.right * sx).toInt(), (rotated.bottom * sy).toInt())
    }
}
