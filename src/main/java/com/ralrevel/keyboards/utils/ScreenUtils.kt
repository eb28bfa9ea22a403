package com.ralrevel.keyboards.utils

import android.app.Activity
import android.content.Context
import android.view.WindowManager

object ScreenUtils {
    /** Height of the status bar, 0 when the system defines none. */
    fun getStatusHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }

    /** False when the window is full screen. */
    fun hasStatusBar(activity: Activity): Boolean =
        activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN == 0
}
