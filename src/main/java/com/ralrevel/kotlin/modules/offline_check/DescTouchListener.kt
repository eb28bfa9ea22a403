/*
 * Stops the parent view from intercepting touches while a finger is down or moving on the wrapped
 * EditText, then releases the parent on lift. Returning false leaves the EditText's own touch
 * handling untouched.
 */
package com.ralrevel.kotlin.modules.offline_check

import android.view.MotionEvent
import android.view.View
import android.widget.EditText

internal class DescTouchListener(private val editText: EditText) : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                editText.parent.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                editText.parent.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_UP -> {
                editText.parent.requestDisallowInterceptTouchEvent(false)
            }
        }
        return false
    }
}
