package com.ralrevel.kotlin.modules.pay

import e.d.c

/**
 * Prints the payment error; a null throwable throws NullPointerException here.
 */
object PayErrorPrinter : c<Throwable?> {
    override fun call(it: Throwable?) {
        it!!.printStackTrace()
    }
}
