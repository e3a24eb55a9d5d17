/*
 * Wraps a FaceEngine for camera frames of one fixed preview size. detect() runs face detection and
 * liveness on an NV21 frame and pairs each face with a track id carried over from the previous
 * frame's faces. requestFaceFeature() queues feature extraction on a single worker thread and
 * reports the result to the FaceListener. Every engine call synchronizes on this object, so
 * detection and extraction never use the engine at the same time.
 */
package com.galdania.facelib.util.face

import android.graphics.Rect
import android.hardware.Camera
import com.arcsoft.face.ErrorInfo
import com.arcsoft.face.FaceEngine
import com.arcsoft.face.FaceFeature
import com.arcsoft.face.FaceInfo
import com.arcsoft.face.LivenessInfo
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Runs the face engine on preview frames: detect() finds the faces and their liveness and gives
 * each face a track id (kept while its box overlaps the one of the previous frame);
 * requestFaceFeature() extracts a face's feature on a worker thread. Engine calls hold this
 * object's lock.
 */
class FaceHelper private constructor(builder: Builder) {
    /**
     * build() throws a NullPointerException when faceEngine or previewSize was not set.
     */
    private val faceEngine: FaceEngine = builder.faceEngine!!
    private val previewSize: Camera.Size = builder.previewSize!!
    private val faceListener: FaceListener? = builder.faceListener
    private var trackId: Int = builder.currentTrackId
    private var lastFaces: List<FacePreviewInfo> = emptyList()
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    fun detect(nv21: ByteArray?): List<FacePreviewInfo> {
        // A null frame returns no faces and leaves lastFaces unchanged.
        if (nv21 == null) return emptyList()
        val faces = ArrayList<FaceInfo>()
        val liveness = ArrayList<LivenessInfo>()
        synchronized(this) {
            val width = previewSize.width
            val height = previewSize.height
            if (faceEngine.detectFaces(nv21, width, height, FaceEngine.CP_PAF_NV21, faces) != ErrorInfo.MOK) {
                // On a detection error, the previous frame's faces remain the reference for the
                // next frame's track ids.
                return emptyList()
            }
            // Liveness runs only when faces were found; if it fails, each face gets an empty
            // LivenessInfo below.
            if (faces.isNotEmpty() && faceEngine.process(nv21, width, height, FaceEngine.CP_PAF_NV21,
                            faces, FaceEngine.ASF_LIVENESS) == ErrorInfo.MOK) {
                faceEngine.getLiveness(liveness)
            }
        }
        val current = faces.mapIndexed { i, face ->
            FacePreviewInfo(face, liveness.getOrElse(i) { LivenessInfo() }, trackIdOf(face.rect))
        }
        lastFaces = current
        return current
    }

    /**
     * A face takes the id of the first previous face whose box overlaps it; otherwise the counter
     * goes up, so with trackId 5 a new face gets 6.
     */
    private fun trackIdOf(rect: Rect): Int =
            lastFaces.firstOrNull { Rect.intersects(it.faceInfo.rect, rect) }?.trackId ?: ++trackId

    fun requestFaceFeature(nv21: ByteArray?, faceInfo: FaceInfo, width: Int, height: Int, format: Int, trackId: Int) {
        executor.execute {
            val feature = FaceFeature()
            // Inside this lambda, this is the FaceHelper, so extraction shares detect's lock; the
            // listener callbacks then run on the worker thread outside that lock.
            val code = synchronized(this) {
                faceEngine.extractFaceFeature(nv21, width, height, format, faceInfo, feature)
            }
            if (code == ErrorInfo.MOK) {
                faceListener?.onFaceFeatureInfoGet(feature, trackId)
            } else {
                faceListener?.onFail(Exception("extractFaceFeature failed: $code"))
            }
        }
    }

    fun currentTrackId(): Int = trackId

    fun release() {
        // Queued extractions are dropped, and later requestFaceFeature calls are rejected by the
        // shut-down executor.
        executor.shutdownNow()
    }

    class Builder {
        internal var faceEngine: FaceEngine? = null
        internal var previewSize: Camera.Size? = null
        internal var faceListener: FaceListener? = null
        internal var currentTrackId = 0

        fun faceEngine(faceEngine: FaceEngine) = apply { this.faceEngine = faceEngine }

        /**
         * The engine was initialised with its detect mode; the helper itself keeps none.
         */
        fun detectMode(detectMode: Int) = apply { }
        fun previewSize(previewSize: Camera.Size) = apply { this.previewSize = previewSize }
        fun faceListener(faceListener: FaceListener) = apply { this.faceListener = faceListener }
        fun currentTrackId(currentTrackId: Int) = apply { this.currentTrackId = currentTrackId }
        fun build() = FaceHelper(this)
    }
}
