/*
 * Rx error action that prints each Throwable's stack trace and does nothing else.
 */
package com.ralrevel.kotlin.modules.offline_check

import rx.functions.Action1

private object ErrorLogger : Action1<Throwable> {
    override fun call(throwable: Throwable) {
        logError(throwable)
    }

    fun logError(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
