package com.galdania.facelib.util

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix

/**
 * Bitmap helpers for the face engine, which takes NV21 frames whose width is a multiple of 4 and
 * height a multiple of 2.
 */
object ImageUtil {

    /**
     * The bitmap cropped to a width that is a multiple of 4 and a height that is a multiple of 2.
     */
    fun alignBitmap(bitmap: Bitmap): Bitmap {
        val width = bitmap.width and 3.inv()
        val height = bitmap.height and 1.inv()
        return if (width == bitmap.width && height == bitmap.height) bitmap
        else Bitmap.createBitmap(bitmap, 0, 0, width, height)
    }

    /**
     * NV21 (Y plane, then interleaved V and U for each 2x2 block) of an aligned bitmap; null when
     * the size is empty or not even.
     */
    fun bitmapToNv21(bitmap: Bitmap, width: Int, height: Int): ByteArray? {
        if (width <= 0 || height <= 0 || width % 2 != 0 || height % 2 != 0) return null
        val argb = IntArray(width * height)
        bitmap.getPixels(argb, 0, width, 0, 0, width, height)
        val nv21 = ByteArray(width * height * 3 / 2)
        var uvIndex = width * height
        for (y in 0 until height) {
            for (x in 0 until width) {
                val pixel = argb[y * width + x]
                val r = Color.red(pixel)
                val g = Color.green(pixel)
                val b = Color.blue(pixel)
                nv21[y * width + x] = clamp(((66 * r + 129 * g + 25 * b + 128) shr 8) + 16)
                if (y % 2 == 0 && x % 2 == 0) {
                    nv21[uvIndex++] = clamp(((112 * r - 94 * g - 18 * b + 128) shr 8) + 128)
                    nv21[uvIndex++] = clamp(((-38 * r - 74 * g + 112 * b + 128) shr 8) + 128)
                }
            }
        }
        return nv21
    }

    fun rotateBitmap(bitmap: Bitmap, degrees: Float): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(degrees)
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    private fun clamp(value: Int): Byte = value.coerceIn(0, 255).toByte()
}
