/*
 * Draws a span's text as a small rounded tag with a stroked outline, a filled background and text,
 * using three colours resolved from resource ids at construction. getSize measures the text at a
 * fixed 10 dp size and stores the tag width in a field, and draw uses that field for the
 * rectangle, so draw relies on getSize having run first. Both methods set the same text size on
 * the paint, which keeps the measured and drawn text consistent.
 */
package com.ralrevel.kotlin.modules.car_viewer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan
import androidx.core.content.ContextCompat
import org.jetbrains.anko.dip

class TagSpan(
        private val context: Context,
        textColorId: Int,
        strokeColorId: Int,
        backgroundColorId: Int,
        private val radius: Int
) : ReplacementSpan() {
    /**
     * Written only by getSize and stays 0 until the span has been measured.
     */
    private var width = 0
    private val textColor: Int = ContextCompat.getColor(context, textColorId)
    private val strokeColor: Int = ContextCompat.getColor(context, strokeColorId)
    private val backgroundColor: Int = ContextCompat.getColor(context, backgroundColorId)
    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        paint.textSize = context.dip(10).toFloat()
        // Text width plus radius and context.dip(2) on each side; e.g. text 40 px, radius 6,
        // context.dip(2) of 4: 40 + 12 + 8 = 60.
        width = paint.measureText(text, start, end).toInt() + radius * 2 + context.dip(2) * 2
        return width
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        paint.isAntiAlias = true
        paint.textSize = context.dip(10).toFloat()
        paint.color = strokeColor
        paint.style = Paint.Style.STROKE
        // The box runs from 4 dp above the font ascent down to the descent below baseline y,
        // giving extra space above the text.
        val rectF = RectF(x, y + paint.ascent() - context.dip(4), x + width, y + paint.descent())
        canvas.drawRoundRect(rectF, radius.toFloat(), radius.toFloat(), paint)

        paint.style = Paint.Style.FILL
        paint.color = backgroundColor
        canvas.drawRoundRect(rectF, radius.toFloat(), radius.toFloat(), paint)

        paint.color = textColor
        // Inset by radius plus context.dip(2), matching the left padding counted in getSize.
        canvas.drawText(text ?: "", start, end, x + radius + context.dip(2), y - context.dip(2).toFloat(), paint)
    }

}
