package com.ralrevel.price.fragment

import e.d.c_2

internal object ThrowablePrinterB : c_2<Throwable> {
    /**
     * Only prints the stack trace; the error goes no further.
     */
    override fun call(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
