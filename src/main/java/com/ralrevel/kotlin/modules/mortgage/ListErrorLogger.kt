package com.ralrevel.kotlin.modules.mortgage

import e.d.c_2

/**
 * Prints the stack trace of any list-loading error.
 */
private object ListErrorLogger:c_2<Throwable> {
    override fun call(t: Throwable) {
        printError(t)
    }
    fun printError(e: Throwable) = e.printStackTrace()
}
