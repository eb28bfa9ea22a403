/*
 * Rx error handler that prints the stack trace and otherwise ignores the error.
 */
package com.ralrevel.kotlin.modules.search_car

import rx.functions.Action1

private object EnquiryListErrorPrinter : Action1<Throwable> {
  override fun call(t: Throwable) {
    t.printStackTrace()
  }
}
