/*
 * Rx error action that prints each received Throwable's stack trace to standard error.
 */
package com.ralrevel.kotlin.modules.platformcar

import rx.functions.Action1

object StackTracePrinter3 : Action1<Throwable> {
  override fun call(throwable: Throwable) = StackTracePrinter3.printError(throwable)

  fun printError(throwable: Throwable): Unit {
    throwable.printStackTrace()
  }
}
