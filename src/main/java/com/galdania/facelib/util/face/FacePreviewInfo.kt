package com.galdania.facelib.util.face

import com.arcsoft.face.FaceInfo
import com.arcsoft.face.LivenessInfo

/**
 * One face found in a preview frame, with its liveness and the id that follows it across frames.
 */
class FacePreviewInfo(val faceInfo: FaceInfo, val livenessInfo: LivenessInfo, val trackId: Int)
