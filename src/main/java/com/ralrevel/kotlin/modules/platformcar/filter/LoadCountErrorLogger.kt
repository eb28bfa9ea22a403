package com.ralrevel.kotlin.modules.platformcar.filter

import android.util.Log
import e.d.c_2

/**
 * Logs only the message under loadCarFilterNumber; null becomes empty text and the view is not
 * told.
 */
object LoadCountErrorLogger : c_2<Throwable> {
  override fun call(throwable: Throwable) = LoadCountErrorLogger.logError(throwable)

  fun logError(throwable: Throwable): Unit {
    Log.e("loadCarFilterNumber", throwable.localizedMessage ?: "")
  }
}
