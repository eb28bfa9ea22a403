/*
 * Draws an ImageView clipped to a rectangle with rounded corners that spans its full size.
 */
package com.ralrevel.kotlin.modules.insurance

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.ImageView

/**
 * 自定义圆角imageView
 *
 */
class R6ImageView : ImageView {

    /**
     * Holds x,y radius pairs for the top-left, top-right, bottom-right and bottom-left corners,
     * each 6 pixels.
     */
    val rids = floatArrayOf(6f, 6f, 6f, 6f, 6f, 6f, 6f, 6f)

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr)

    /**
     * The path is rebuilt on every draw from the current width and height, and clipping before
     * super.onDraw cuts off everything drawn outside the rounded corners.
     */
    override fun onDraw(canvas: Canvas?) {
        val path = Path()
        val w: Float = this.width.toFloat()
        val h: Float = this.height.toFloat()
        // 向路径中添加圆角矩形。radii 数组定义圆角矩形的四个圆角的 x,y 半径。radii长度必须为8
        path.addRoundRect(RectF(0f, 0f, w, h), rids, Path.Direction.CW)
        canvas?.clipPath(path)
        super.onDraw(canvas)
    }
}
