/*
 * Rx error callback that only prints the throwable's stack trace and rethrows nothing.
 */
package com.ralrevel.kotlin.modules.search_car

import rx.functions.Action1

private object EnquiryListErrorLogger : Action1<Throwable> {
  override fun call(t: Throwable) {
    t.printStackTrace()
  }
}
