/*
 * Forwards tagged messages to android.util.Log at info, debug, warning and error levels, but only
 * while the shared enabled flag is true.
 */
package com.ralrevel.kotlin.util2

import android.util.Log

/**
 * 日志工具
 */
object LogUtil {

    /**
     * This starts false, so nothing is logged until a caller sets it.
     */
    var enabled = false

    @JvmStatic
    fun logInfo(TAG: String, msg: String) {
        if (!enabled) {
            return
        }
        Log.i(TAG, msg)
    }

    @JvmStatic
    fun logDebug(TAG: String, msg: String) {
        if (!enabled){
            return
        }
        Log.d(TAG, msg)
    }

    @JvmStatic
    fun logWarning(TAG: String, msg: String) {
        if (!enabled) {
            return
        }
        Log.w(TAG,msg)
    }

    @JvmStatic
    fun logError(TAG: String, msg: String) {
        if (!enabled){
            return
        }
        Log.e(TAG, msg)
    }

}
