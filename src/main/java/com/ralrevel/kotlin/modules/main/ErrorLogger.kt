/*
 * Rx error action that prints the throwable's stack trace, nothing more.
 */
package com.ralrevel.kotlin.modules.main

import rx.functions.Action1

internal object ErrorLogger : Action1<Throwable> {
    override fun call(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
