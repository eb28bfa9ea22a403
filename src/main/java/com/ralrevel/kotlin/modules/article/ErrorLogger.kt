/*
 * Rx error action that prints each throwable's stack trace; order creation uses it as its error
 * handler.
 */
package com.ralrevel.kotlin.modules.article

import rx.functions.Action1

internal object ErrorLogger : Action1<Throwable> {
    override fun call(error: Throwable) = error.logError()

    private fun Throwable.logError() {
        printStackTrace()
    }


}
