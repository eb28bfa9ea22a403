/*
 * Extension helpers for View visibility, margins, on-screen position and throttled clicks; the
 * last three functions only forward to setMargin, setShow and singleClick.
 */
package com.ralrevel.basic_utils

import android.view.View
import android.view.ViewGroup

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.INVISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

fun View.setShow(show: Boolean) {
    visibility = if (show) View.VISIBLE else View.GONE
}

fun View.setHide(hide: Boolean) {
    visibility = if (hide) View.INVISIBLE else View.VISIBLE
}

fun View.singleClick(listener: (View) -> Unit) {
    // Captured per call, so each listener keeps its own flag; clicks arriving within 1500 ms of an
    // accepted one are dropped.
    var canClick = true
    this.setOnClickListener {
        if (canClick) {
            canClick = false
            listener.invoke(it)
            this.postDelayed({ canClick = true }, 1500L)
        }
    }
}

/**
 * Int.MIN_VALUE leaves that margin unchanged: setMargin(8, Int.MIN_VALUE, 0, Int.MIN_VALUE) sets
 * only the left and right margins. Views whose params are not margin params are left untouched.
 */
fun View.setMargin(leftMargin: Int, topMargin: Int, rightMargin: Int, bottomMargin: Int) {
    if (layoutParams is ViewGroup.MarginLayoutParams) {
        val p = layoutParams as? ViewGroup.MarginLayoutParams ?: return
        if (leftMargin != Int.MIN_VALUE) {
            p.leftMargin = leftMargin
        }
        if (rightMargin != Int.MIN_VALUE) {
            p.rightMargin = rightMargin
        }
        if (topMargin != Int.MIN_VALUE) {
            p.topMargin = topMargin
        }
        if (bottomMargin != Int.MIN_VALUE) {
            p.bottomMargin = bottomMargin
        }
        // Assigning layoutParams again requests a new layout so the edited margins take effect.
        layoutParams = p
    }
}

fun View.getScreenLocate():IntArray{
    // Index 0 receives x and index 1 receives y.
    val location = IntArray(2)
    this.getLocationOnScreen(location)
    return location
}

fun View.getWindowLocate():IntArray{
    val location = IntArray(2)
    this.getLocationInWindow(location)
    return location
}

fun View.setMargins(leftMargin: Int, topMargin: Int, rightMargin: Int, bottomMargin: Int) =
    setMargin(leftMargin, topMargin, rightMargin, bottomMargin)

fun View.setShowing(show: Boolean) = setShow(show)

fun View.setSingleClickListener(listener: (View) -> Unit) = singleClick(listener)
