/*
 * Draws a span of text over a rounded-rectangle background, with its own text color and size.
 * getSize stores the measured width in a field that draw reuses, so draw depends on getSize having
 * run first for the same text.
 */
package com.ralrevel.kotlin.modules.enquiry

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan

class RoundBgSpan(
    private val bgColor: Int,
    private val radius: Int,
    private val textColor: Int,
    private val textSize: Float
) : ReplacementSpan() {
    private var measuredWidth: Int = 0

    override fun getSize(
        paint: Paint,
        text: CharSequence,
        start: Int,
        end: Int,
        fm: Paint.FontMetricsInt?
    ): Int {
        // The width is the text measured with the incoming paint plus one radius on each side;
        // e.g. text 100 px wide with radius 8 gives 116.
        measuredWidth = (paint.measureText(text, start, end) + radius * 2).toInt()
        return measuredWidth
    }

    override fun draw(
        canvas: Canvas, text: CharSequence, start: Int, end: Int,
        x: Float, top: Int, y: Int, bottom: Int, paint: Paint
    ) {
        paint.color = bgColor
        paint.isAntiAlias = true
        // The background runs from the ascent to the descent of the paint as passed in, since
        // textSize is changed only after this.
        val roundRect = RectF(x, y + paint.ascent(), x + measuredWidth, y + paint.descent())
        canvas.drawRoundRect(roundRect, radius.toFloat(), radius.toFloat(), paint)

        paint.color = textColor
        paint.textSize = this.textSize
        paint.textAlign = Paint.Align.CENTER
        // With center alignment, x plus half the stored width centers the text between the padded
        // edges.
        canvas.drawText(text, start, end, measuredWidth / 2 + x, y.toFloat(), paint)
    }
}
