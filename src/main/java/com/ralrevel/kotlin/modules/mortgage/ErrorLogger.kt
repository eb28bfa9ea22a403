/*
 * Rx error callback that only prints the throwable's stack trace.
 */
package com.ralrevel.kotlin.modules.mortgage

import rx.functions.Action1

private object ErrorLogger:Action1<Throwable> {
    override fun call(t: Throwable) {
        printError(t)
    }
    fun printError(e: Throwable) = e.printStackTrace()
}
