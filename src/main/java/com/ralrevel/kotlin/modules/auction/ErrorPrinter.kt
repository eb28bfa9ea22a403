/*
 * Rx error callback that prints the stack trace of each Throwable it receives.
 */
package com.ralrevel.kotlin.modules.auction

import rx.functions.Action1

internal object ErrorPrinter : Action1<Throwable> {
    override fun call(it: Throwable)=printError(it)
    fun printError(it: Throwable) {
        it.printStackTrace()
    }
}
