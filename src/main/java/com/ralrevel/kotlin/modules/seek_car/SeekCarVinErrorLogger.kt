/*
 * Rx error callback that prints the stack trace and lets the error go no further.
 */
package com.ralrevel.kotlin.modules.seek_car

import rx.functions.Action1

private object SeekCarVinErrorLogger : Action1<Throwable> {
  override fun call(t: Throwable) {
    t.printStackTrace()
  }
}
