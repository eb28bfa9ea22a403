/*
 * Sizes a TextureView to the largest area that fits the parent's measure specs while keeping a
 * width:height ratio. The ratio is set through setAspectRatio, and the view falls back to the spec
 * sizes when no ratio is set. It also keeps a lazy id-to-view cache that clearCachedViews empties.
 */
package com.ralrevel.kotlin.component

import android.content.Context
import android.util.AttributeSet
import android.view.TextureView
import android.view.View

import java.util.HashMap

class AspectRatioTextureView(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : TextureView(context, attrs, defStyle) {

    private var ratioWidth = 0
    private var ratioHeight = 0

    /**
     * Sets the aspect ratio used when measuring this view.
     * @param width Relative horizontal size
     * @param height Relative vertical size
     */
    fun setAspectRatio(width: Int, height: Int) {
        // Zero is accepted and means "no ratio". requestLayout makes the new ratio take effect on
        // the next measure pass.
        if (width < 0 || height < 0) {
            throw IllegalArgumentException("Size cannot be negative.")
        }
        ratioWidth = width
        ratioHeight = height
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        if (0 == ratioWidth || 0 == ratioHeight) {
            setMeasuredDimension(width, height)
        } else {
            // Fits inside both bounds using integer division: with specs 1080x1920 and ratio 4:3,
            // 1920*4/3 = 2560 is more than 1080, so the result is 1080 x 810.
            if (width < height * ratioWidth / ratioHeight) {
                setMeasuredDimension(width, width * ratioHeight / ratioWidth)
            } else {
                setMeasuredDimension(height * ratioWidth / ratioHeight, height)
            }
        }
    }

    private var viewCache: HashMap<Int, View?>? = null

    fun getCachedView(viewId: Int): View? {
        viewCache = viewCache ?: HashMap()
        // A cached null counts as a miss, so an id that is not found is looked up again on each
        // call.
        var childView = viewCache!![viewId]
        if (null == childView) {
            childView = findViewById(viewId)
            viewCache!![viewId] = childView
        }
        return childView
    }

    fun clearCachedViews() {
        viewCache?.clear()
    }
}
