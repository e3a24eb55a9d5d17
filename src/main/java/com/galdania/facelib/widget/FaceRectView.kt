package com.galdania.facelib.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Transparent overlay over the camera preview that draws the face boxes DrawHelper hands it.
 * Boxes are set from the camera thread, so the view is redrawn with postInvalidate.
 */
class FaceRectView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val rects = CopyOnWriteArrayList<Rect>()
    private val paint = Paint().apply {
        color = Color.GREEN
        style = Paint.Style.STROKE
        strokeWidth = 4f
    }

    fun clear() {
        rects.clear()
        postInvalidate()
    }

    fun setRects(faceRects: List<Rect>) {
        rects.clear()
        rects.addAll(faceRects)
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        for (rect in rects) {
            canvas.drawRect(rect, paint)
        }
    }
}
