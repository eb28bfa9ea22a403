package com.ralrevel.kotlin.modules.pay

import e.d.c

/**
 * Prints the order-create error; a null throwable throws NullPointerException here.
 */
object CouponErrorPrinter2 : c<Throwable?> {
    override fun call(it: Throwable?) {
        it!!.printStackTrace()
    }
}
