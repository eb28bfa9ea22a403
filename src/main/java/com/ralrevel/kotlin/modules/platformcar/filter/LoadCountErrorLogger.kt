/*
 * Rx error action that logs a failed count request under the tag loadCarFilterNumber; a null
 * localized message is logged as an empty string.
 */
package com.ralrevel.kotlin.modules.platformcar.filter

import android.util.Log
import rx.functions.Action1

object LoadCountErrorLogger : Action1<Throwable> {
  override fun call(throwable: Throwable) = LoadCountErrorLogger.logError(throwable)

  fun logError(throwable: Throwable): Unit {
    Log.e("loadCarFilterNumber", throwable.localizedMessage ?: "")
  }
}
