package com.ralrevel.kotlin.component

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * ViewPager that temporarily allows touch interception again while more than one pointer is down.
 */
class MultiTouchViewPager @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) : ViewPager(context, attributeSet) {
    /**
     * Mirrors the last value passed to requestDisallowInterceptTouchEvent so that
     * dispatchTouchEvent can put it back.
     */
    private var interceptDisallowed = false

    override fun requestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
        interceptDisallowed = disallowIntercept
        super.requestDisallowInterceptTouchEvent(disallowIntercept)
    }

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        // User try touch with two fingers then process event as follow
        return if (event?.pointerCount ?: 0 > 1 && interceptDisallowed) {
            /*
                     * Disallow intercept touch event is true mean that don't allow
                     * call onInterceptTouchEvent and now user try touch with two fingers then
                     * make it false. In other word, this application now can detect two
                     * fingers touch event.
                     */
            requestDisallowInterceptTouchEvent(false)
            val handled = super.dispatchTouchEvent(event)
            // Restores the child's request after the multi-pointer event, so once back to one
            // pointer the pager again leaves interception to the child.
            requestDisallowInterceptTouchEvent(true)
            handled
        } else {
            super.dispatchTouchEvent(event)
        }
    }

    private var viewCache: HashMap<Int, View?>? = null

    open fun findViewCached(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // A missing id also caches null, which reads as a miss, so it is looked up again on every
        // call.
        var view = viewCache!![id]
        if (view == null) {
            view = this.findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    open fun clearViewCache() {
        viewCache?.clear()
    }
}
