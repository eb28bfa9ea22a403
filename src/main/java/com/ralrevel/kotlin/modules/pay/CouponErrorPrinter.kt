/*
 * Error handler for the coupon request that prints the stack trace.
 */
package com.ralrevel.kotlin.modules.pay

import rx.functions.Action1

object CouponErrorPrinter : Action1<Throwable?> {
    override fun call(it: Throwable?) {
        it!!.printStackTrace()
    }
}
