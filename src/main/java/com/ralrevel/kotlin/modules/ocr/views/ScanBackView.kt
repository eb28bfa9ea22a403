/*
 * Draws a fixed-size blue scan frame centred in the view: a thin rectangular border plus thicker
 * L-shaped corner marks. The constructors convert the sizes from dp to pixels (a 325 by 200 frame,
 * corners 20 long, a stroke unit of 1) before building the paint. onMeasure and onSizeChanged
 * place the frame's top-left corner. onDraw paints the corners at six stroke units, then the
 * border at two.
 */
package com.ralrevel.kotlin.modules.ocr.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import org.jetbrains.anko.dip

class ScanBackView : View {
    /**
     * Top-left corner of the frame; it stays 0 until measuring or a size change centres it.
     */
    private var left = 0f

    private var top = 0f

    /**
     * Frame width in pixels; a new value only moves the frame once the next measure or size change
     * recomputes left.
     */
    var spaceW = 0

    private var frameHeight = 0

    private var cornerLength = 0

    private var strokeWidth = 0f

    private var color = 0

    private lateinit var paint: Paint

    constructor(context: Context) : super(context) {
        spaceW = context.dip(325)
        frameHeight = context.dip(200)
        cornerLength = context.dip(20)
        strokeWidth = context.dip(1).toFloat()
        color = Color.parseColor("#2b8cff")
        initPaint()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        spaceW = context.dip(325)

        frameHeight = context.dip(200)

        cornerLength = context.dip(20)

        strokeWidth = context.dip(1).toFloat()

        color = Color.parseColor("#2b8cff")

        initPaint()

    }


    private fun initPaint() {
        paint = Paint()
        paint.color = color
        paint.isAntiAlias = true
        paint.strokeWidth = strokeWidth * 2
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Corner lines are six units wide and centred on their coordinate, so offsets of two or
        // three units move them inside the border. With a 3 px unit, the top line at top + 9 spans
        // from top to top + 18.
        paint.strokeWidth = strokeWidth * 6
        //左上角
        canvas.drawLine(left - strokeWidth, top + 3 * strokeWidth, left + cornerLength, top + 3 * strokeWidth, paint)
        canvas.drawLine(left + 2 * strokeWidth, top, left + 2 * strokeWidth, top + cornerLength, paint);

        //右上角
        canvas.drawLine(left + spaceW - cornerLength, top + 3 * strokeWidth, left + spaceW, top + 3 * strokeWidth, paint)
        canvas.drawLine(left - 3 * strokeWidth + spaceW, top, left - 3 * strokeWidth + spaceW, top + cornerLength, paint);

        //左下角
        canvas.drawLine(left, top + frameHeight - 3 * strokeWidth, left + cornerLength, top + frameHeight - 3 * strokeWidth, paint);
        canvas.drawLine(left + 2 * strokeWidth, top + frameHeight - cornerLength - strokeWidth, left + 2 * strokeWidth, top + frameHeight, paint)

        //右下角
        canvas.drawLine(left + spaceW - cornerLength - strokeWidth, top + frameHeight - 3 * strokeWidth, left + spaceW, top + frameHeight - 3 * strokeWidth, paint)
        canvas.drawLine(left + spaceW - 3 * strokeWidth, top + frameHeight - cornerLength - strokeWidth, left + spaceW - 3 * strokeWidth, top + frameHeight - strokeWidth, paint)

        //边
        paint.strokeWidth = strokeWidth * 2

        canvas.drawLine(left, top, left + spaceW, top, paint)

        canvas.drawLine(left, top + frameHeight, left + spaceW, top + frameHeight, paint)

        canvas.drawLine(left, top, left, top + frameHeight, paint)

        canvas.drawLine(left + spaceW, top, left + spaceW, top + frameHeight, paint)


    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Example: a width of 1080 and a 975 px frame give left = 52.5.
        left = (width - spaceW) / 2f
        top = (height - frameHeight) / 2f
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        left = (width - spaceW) / 2f
        top = (height - frameHeight) / 2f
    }
}
