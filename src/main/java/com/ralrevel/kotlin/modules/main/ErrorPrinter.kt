/*
 * Rx error action; it only prints the stack trace of the throwable.
 */
package com.ralrevel.kotlin.modules.main

import rx.functions.Action1

internal object ErrorPrinter : Action1<Throwable> {
    override fun call(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
