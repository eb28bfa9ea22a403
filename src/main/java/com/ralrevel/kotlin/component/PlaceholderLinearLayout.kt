/*
 * A LinearLayout with a lazy id-to-view cache: getCachedView fills it with findViewById results on
 * a miss, and clearCachedViews empties it.
 */
package com.ralrevel.kotlin.component

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import java.util.HashMap

class PlaceholderLinearLayout : LinearLayout {

    /**
     * The only constructor takes a non-null AttributeSet, so creating the view needs one, as XML
     * inflation supplies.
     */
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        initViews()
    }

    private fun initViews() {

    }

    private var viewCache: HashMap<Int, View?>? = null

    fun getCachedView(viewId: Int): View? {
        viewCache = viewCache ?: HashMap()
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
