package com.ralrevel.kotlin.modules.platformcar.filter

import rx.functions.Action1

/**
 * Rx error action that prints the stack trace of each Throwable it receives to standard error.
 */
object StackTracePrinter5 : Action1<Throwable> {
  override fun call(throwable: Throwable) = StackTracePrinter5.printError(throwable)

  fun printError(throwable: Throwable): Unit {
    throwable.printStackTrace()
  }
}
