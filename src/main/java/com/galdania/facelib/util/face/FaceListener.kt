package com.galdania.facelib.util.face

import com.arcsoft.face.FaceFeature

/**
 * Results of FaceHelper.requestFaceFeature: the feature of the tracked face, or the failure.
 */
interface FaceListener {
    fun onFail(e: Exception)

    fun onFaceFeatureInfoGet(faceFeature: FaceFeature?, requestId: Int?)
}
