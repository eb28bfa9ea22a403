/*
 * Prints the stack trace of any throwable passed in as an Rx error action.
 */
package com.ralrevel.kotlin.modules.seek_car

import rx.functions.Action1

private object SeekCarVinNavErrorPrinter : Action1<Throwable> {
  override fun call(t: Throwable) {
    t.printStackTrace()
  }
}
