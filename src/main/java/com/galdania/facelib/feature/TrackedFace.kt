package com.galdania.facelib.feature

import android.graphics.Rect

/**
 * A face to draw over the camera preview: its box in preview-frame coordinates and what is known
 * about it (-1 / 0 / null when unknown).
 */
class TrackedFace(
        val rect: Rect,
        val sex: Int,
        val age: Int,
        val liveness: Int,
        val name: String?)
