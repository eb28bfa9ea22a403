package com.ralrevel.kotlin.modules.main

import e.d.c_2

/**
 * Only prints the stack trace and does not rethrow the error.
 */
internal object ErrorLogger : c_2<Throwable> {
    override fun call(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
