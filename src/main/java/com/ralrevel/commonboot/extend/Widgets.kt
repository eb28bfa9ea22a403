/*
 * Android view and context helpers for screen size, resource lookup, visibility toggles, throttled
 * clicks, finding the hosting Activity and the soft keyboard. The visibility helpers accept a null
 * View and then do nothing.
 */
package com.ralrevel.commonboot.extend

import com.ralrevel.kotlin.ext.isNull
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.drawable.Drawable
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

/** 屏幕宽、高 */
fun Context.screenWidth(): Int {
    // Reads pixel size from the window manager's default display metrics.
    val wm = this.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val display = DisplayMetrics()
    wm.defaultDisplay.getMetrics(display)
    return display.widthPixels
}

fun Context.screenHeight(): Int {
    val wm = this.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val display = DisplayMetrics()
    wm.defaultDisplay.getMetrics(display)
    return display.heightPixels
}

fun Context.color(@ColorRes colorRes: Int) = ContextCompat.getColor(this, colorRes)

fun Context.string(@StringRes stringRes: Int) = this.resources.getString(stringRes)

/**
 * The !! throws if ContextCompat returns null for the resource.
 */
fun Context.drawable(@DrawableRes drawableRes: Int) = ContextCompat.getDrawable(this, drawableRes)!!

fun View?.show() {
    this?.visibility = View.VISIBLE
}

fun View?.gone() {
    this?.visibility = View.GONE
}

fun View?.hide() {
    this?.visibility = View.INVISIBLE
}

/**
 * true makes the view VISIBLE, false makes it GONE.
 */
fun View?.isShow(show: Boolean) = when (show) {
    true -> {
        this?.visibility = View.VISIBLE
    }
    else -> {
        this?.visibility = View.GONE
    }
}

/**
 * true makes the view INVISIBLE, false makes it VISIBLE.
 */
fun View?.isHide(hide: Boolean) = when (hide) {
    true -> {
        this?.hide()
    }
    else -> {
        this?.show()
    }
}

fun View?.singleClick(time: Long = 1000L, listener: (v: View) -> Unit) {
    // Each call gets its own flag, which the click lambda captures. A later call sets a new
    // listener with a fresh flag.
    var enable = true
    this?.setOnClickListener { v ->
        if (enable) {
            // Clicks are ignored until the delayed post on this view clears the flag. With the
            // default 1000 ms, taps at 0 ms and 500 ms run the listener only once.
            enable = false
            listener(v)
            this?.postDelayed({
                enable = true
            }, time)
        }
    }
}

/**
 * Description:activity
 */
fun View.activity(): Activity? {
    return this.context.activity()
}

/**
 * Description:Context获得Activity
 */
fun Context.activity(): Activity? {
    var context: Context? = this
    while (context != null) {
        // Walks the wrapper chain until an Activity is found; the result is null if there is none.
        if (context is Activity) {
            return context
        }
        // A context that is not a ContextWrapper ends the walk.
        context = if (context is ContextWrapper) {
            context.baseContext
        } else {
            null
        }
    }
    return null
}

/**
 * Description:隐藏键盘
 */
fun Activity.hideKeyboard(view: View) {
    // The service comes from the view's context, not the Activity receiver.
    val imm = view.context.getSystemService(
        Context.INPUT_METHOD_SERVICE
    ) as InputMethodManager?
    imm?.hideSoftInputFromWindow(view.windowToken, 0)
}

/**
 * Description:显示键盘
 */
fun Activity.showKeyboard(view: View) {
    view.isFocusable = true
    view.isFocusableInTouchMode = true
    // The view is made focusable and focused before showSoftInput is asked to open the keyboard
    // for it.
    view.requestFocus()

    val imm = view.context.getSystemService(
        Context.INPUT_METHOD_SERVICE
    ) as InputMethodManager?

    imm?.showSoftInput(view, 0)
}

@Suppress("NOTHING_TO_INLINE")
inline fun Int.toColor(context: Context?): Int {
    // Returns 0 when isNull reports the context as absent.
    return if (context.isNull()) 0 else ContextCompat.getColor(context!!, this)
}
