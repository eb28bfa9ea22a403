package com.privetor.core.log

import android.util.Log

/** Log of the core layer, under one tag. */
object CoreLog {
    private const val TAG = "CoreLog"

    @JvmStatic
    fun log(message: String) {
        Log.d(TAG, message)
    }
}
