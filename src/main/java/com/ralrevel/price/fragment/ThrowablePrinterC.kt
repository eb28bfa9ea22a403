package com.ralrevel.price.fragment

import e.d.c_2

internal object ThrowablePrinterC : c_2<Throwable> {
    /**
     * Prints the stack trace and nothing more; the error stops here.
     */
    override fun call(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
