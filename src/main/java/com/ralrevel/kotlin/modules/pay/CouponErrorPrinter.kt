package com.ralrevel.kotlin.modules.pay

import e.d.c

/**
 * Prints the coupon-load error; a null throwable throws NullPointerException here.
 */
object CouponErrorPrinter : c<Throwable?> {
    override fun call(it: Throwable?) {
        it!!.printStackTrace()
    }
}
