/*
 * Rx error handler that only prints the throwable's stack trace.
 */
package com.ralrevel.kotlin.modules.seek_car

import rx.functions.Action1

private object SeekCarVinErrorPrinter : Action1<Throwable> {
  override fun call(t: Throwable) {
    t.printStackTrace()
  }
}
