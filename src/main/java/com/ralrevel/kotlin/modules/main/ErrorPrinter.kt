package com.ralrevel.kotlin.modules.main

import e.d.c_2

/**
 * Prints the stack trace and does not rethrow.
 */
internal object ErrorPrinter : c_2<Throwable> {
    override fun call(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
