/*
 * Error handler that only prints the throwable's stack trace.
 */
package com.ralrevel.price.fragment

import rx.functions.Action1

internal object ThrowablePrinterA : Action1<Throwable> {
    override fun call(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
