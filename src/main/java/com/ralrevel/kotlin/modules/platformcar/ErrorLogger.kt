package com.ralrevel.kotlin.modules.platformcar

import e.d.c_2

/**
 * Failures are only printed. The stored config and version stay unchanged.
 */
object ErrorLogger : c_2<Throwable> {
  override fun call(it: Throwable) = logError(it)

  fun logError(it: Throwable) {
    it.printStackTrace()
  }
}
