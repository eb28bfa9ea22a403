/*
 * Prints the stack trace of any stream error and does nothing else.
 */
package com.ralrevel.kotlin.modules.platformcar

import rx.functions.Action1

object ErrorLogger : Action1<Throwable> {
  override fun call(it: Throwable) = logError(it)

  fun logError(it: Throwable) {
    it.printStackTrace()
  }
}
