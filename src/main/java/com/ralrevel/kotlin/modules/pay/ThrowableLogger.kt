/*
 * RxJava Consumer that prints the stack trace of each Throwable it receives, usable as an error
 * callback.
 */
package com.ralrevel.kotlin.modules.pay

import io.reactivex.functions.Consumer

object ThrowableLogger : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        logError(t)
    }

    private fun logError(e: Throwable) {
        e.printStackTrace()
    }
}
