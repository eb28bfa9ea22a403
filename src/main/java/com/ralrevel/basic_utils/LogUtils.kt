/*
 * Forwards messages to android.util.Log at the matching level and logs the text "null" in place of
 * a null message. The one-argument overloads call the two-argument ones with the fixed tag TAG, so
 * both paths share the same null handling.
 */
package com.ralrevel.basic_utils

import android.util.Log
import kotlin.jvm.JvmStatic

object LogUtils {

    private const val TAG = "BasicLog"

    @JvmStatic
    fun info(tag: String, msg: String?) {
        Log.i(tag, msg ?: "null")
    }


    @JvmStatic
    fun verbose(tag: String, msg: String?) {
        Log.v(tag, msg ?: "null")
    }

    @JvmStatic
    fun debug(tag: String, msg: String?) {
        Log.d(tag, msg ?: "null")
    }

    @JvmStatic
    fun error(tag: String, msg: String?) {
        Log.e(tag, msg ?: "null")
    }

    @JvmStatic
    fun warn(tag: String, msg: String?) {
        Log.w(tag, msg ?: "null")
    }

    @JvmStatic
    fun info(msg: String?) {
        info(TAG, msg)
    }

    @JvmStatic
    fun verbose(msg: String?) {
        verbose(TAG, msg)
    }

    @JvmStatic
    fun debug(msg: String?) {
        debug(TAG, msg)
    }

    @JvmStatic
    fun error(msg: String?) {
        error(TAG, msg)
    }

    @JvmStatic
    fun warn(msg: String?) {
        warn(TAG, msg)

    }


}
