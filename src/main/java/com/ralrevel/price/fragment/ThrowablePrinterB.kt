/*
 * Prints each received throwable's stack trace and does nothing else.
 */
package com.ralrevel.price.fragment

import rx.functions.Action1

internal object ThrowablePrinterB : Action1<Throwable> {
    override fun call(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
