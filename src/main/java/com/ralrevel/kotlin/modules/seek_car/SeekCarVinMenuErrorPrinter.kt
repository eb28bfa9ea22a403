/*
 * Rx error callback that prints the stack trace and swallows the error.
 */
package com.ralrevel.kotlin.modules.seek_car

import rx.functions.Action1

private object SeekCarVinMenuErrorPrinter : Action1<Throwable> {
  override fun call(t: Throwable) {
    t.printStackTrace()
  }
}
