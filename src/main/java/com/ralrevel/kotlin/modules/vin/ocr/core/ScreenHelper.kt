package com.ralrevel.kotlin.modules.vin.ocr.core

import android.app.Activity
import android.util.DisplayMetrics

/** Reads the screen's size in pixels for the scan layout. */
class ScreenHelper(activity: Activity?) {
    var screenWidth = 0
        private set
    var screenHeight = 0
        private set

    fun measure(activity: Activity?) {
        val metrics = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(metrics) ?: return
        screenWidth = metrics.widthPixels
        screenHeight = metrics.heightPixels
    }
}
