package com.ralrevel.price.fragment

import e.d.c_2

internal object ThrowablePrinterA : c_2<Throwable> {
    /**
     * Only prints the stack trace; the error is neither rethrown nor reported.
     */
    override fun call(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
