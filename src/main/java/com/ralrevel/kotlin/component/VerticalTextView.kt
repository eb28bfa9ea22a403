/*
 * Draws its text turned 90 degrees clockwise, so it reads from top to bottom. Setting text
 * remeasures and redraws the view. The width is one glyph wide and the height is as long as the
 * whole string. The view also keeps a lazily built cache that maps ids to views.
 */
package com.ralrevel.kotlin.component

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

@SuppressLint("AppCompatCustomView")
class VerticalTextView : View {
    companion object {
        /**
         * Adds 0.5 so that a later toInt rounds; density 2 gives 15dp = 30.5.
         */
        fun dpToPx(dp: Int) = dp * Resources.getSystem().displayMetrics.density + 0.5f// 四舍五入
    }

    var text = ""
        set(value) {
            field = value
            requestLayout()
            invalidate()
        }
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    constructor(context: Context?) : super(context) {
        //设置字体大小
        paint.textSize = dpToPx(15)
        //设置字体颜色
        paint.color = Color.WHITE
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        //设置字体大小
        paint.textSize = dpToPx(15)
        //设置字体颜色
        paint.color = Color.WHITE
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context,
        attrs,
        defStyleAttr) {
        //设置字体大小
        paint.textSize = dpToPx(15)
        //设置字体颜色
        paint.color = Color.WHITE
    }

    override fun onDraw(canvas: Canvas) {
        //画布偏移 正数向右,负数向左
        canvas.translate(dpToPx(2), dpToPx(1))
        //通过旋转画布改变坐标。负数逆时针旋转，正数顺时针旋转
        canvas.rotate(90f)
        //在原点坐标绘制text
        canvas.drawText(text, 0f, 0f, paint)

        //保存画布状态
        canvas.save()
    }

    @SuppressLint("DrawAllocation")
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Measures one wide glyph as the column width.
        val width = (paint.measureText("我") + dpToPx(2)).toInt()
        // The text's horizontal width becomes the view's height.
        val height = (paint.measureText(text) + dpToPx(2)).toInt()
        setMeasuredDimension(width, height)
    }

    private var viewCache: HashMap<Int, View?>? = null
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        // A null result is stored, but it is looked up again on every call.
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    /**
     * Yields Unit when no cache exists yet.
     */
    fun clearCache() = viewCache?.clear() ?: Unit
}
