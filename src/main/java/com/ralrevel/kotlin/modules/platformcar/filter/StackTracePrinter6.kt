package com.ralrevel.kotlin.modules.platformcar.filter

import e.d.c_2

/**
 * Error callback that only prints the stack trace; the error stops here.
 */
object StackTracePrinter6 : c_2<Throwable> {
  override fun call(throwable: Throwable) = StackTracePrinter6.printError(throwable)

  fun printError(throwable: Throwable): Unit {
    throwable.printStackTrace()
  }
}
