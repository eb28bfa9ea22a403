package com.ralrevel.kotlin.modules.ocr.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View

/**
 * Mask laid over the camera preview: dims everything but a centred square, whose half side is
 * [radius] in view pixels. The scanners turn that square into the recognition region, so a radius
 * of 0 (not yet measured) means nothing is recognised. [horizontal] is false when the preview is
 * turned 90 or 270 degrees, and then the preview's width runs along the view's height.
 */
class ScanFrameView(context: Context, private val horizontal: Boolean,
                    private val previewWidth: Int, private val previewHeight: Int) : View(context) {

    var radius = 0
        private set

    private val maskPaint = Paint().apply { color = Color.argb(0x80, 0, 0, 0) }
    private val framePaint = Paint().apply {
        color = Color.GREEN
        style = Paint.Style.STROKE
        strokeWidth = 4f
        isAntiAlias = true
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The square never leaves the part of the view the preview covers.
        val shown = if (previewWidth > 0 && previewHeight > 0) {
            if (horizontal) minOf(w, h * previewWidth / previewHeight) else minOf(w, h * previewHeight / previewWidth)
        } else minOf(w, h)
        radius = minOf(shown, h) * 3 / 8
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cx = width / 2f
        val cy = height / 2f
        val l = cx - radius
        val t = cy - radius
        val r = cx + radius
        val b = cy + radius
        canvas.drawRect(0f, 0f, width.toFloat(), t, maskPaint)
        canvas.drawRect(0f, b, width.toFloat(), height.toFloat(), maskPaint)
        canvas.drawRect(0f, t, l, b, maskPaint)
        canvas.drawRect(r, t, width.toFloat(), b, maskPaint)
        canvas.drawRect(l, t, r, b, framePaint)
    }
}
