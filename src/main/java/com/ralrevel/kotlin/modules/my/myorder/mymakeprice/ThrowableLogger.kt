/*
 * Rx error action printing a throwable's stack trace; null is ignored.
 */
package com.ralrevel.kotlin.modules.my.myorder.mymakeprice

import rx.functions.Action1

object ThrowableLogger : Action1<Throwable> {
    override fun call(t: Throwable?) {
        t?.printStackTrace()
    }

}
