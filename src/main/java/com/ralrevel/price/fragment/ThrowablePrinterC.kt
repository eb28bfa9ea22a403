/*
 * Stateless error action: printing the stack trace is its only effect.
 */
package com.ralrevel.price.fragment

import rx.functions.Action1

internal object ThrowablePrinterC : Action1<Throwable> {
    override fun call(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
