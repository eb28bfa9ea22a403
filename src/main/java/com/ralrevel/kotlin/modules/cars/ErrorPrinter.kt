/*
 * A Throwable callback that prints each error's stack trace and does nothing else.
 */
package com.ralrevel.kotlin.modules.cars

import rx.functions.Action1

object ErrorPrinter : Action1<Throwable> {
    override fun call(e: Throwable) {
         e.printStackTrace()
    }
}
