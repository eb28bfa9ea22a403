package com.ralrevel.kotlin.modules.platformcar

import e.d.c_2

/**
 * Error callback that only prints the stack trace; nothing is rethrown or shown.
 */
object StackTracePrinter : c_2<Throwable> {
  override fun call(throwable: Throwable) = StackTracePrinter.printError(throwable)

  fun printError(throwable: Throwable): Unit {
    throwable.printStackTrace()
  }
}
