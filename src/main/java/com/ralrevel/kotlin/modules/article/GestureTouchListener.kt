/*
 * Routes a view's touch events into a GestureDetector, and the detector's return value decides
 * whether the view consumes each event.
 */
package com.ralrevel.kotlin.modules.article

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

internal class GestureTouchListener(
    private val gestureDetector: GestureDetector  // 传递进来的 gestureDetector
) : View.OnTouchListener {

    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        // 调用 gestureDetector 的 onTouchEvent
        return gestureDetector.onTouchEvent(event)
    }
}
