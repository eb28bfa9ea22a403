/*
 * Rx error callback that only prints the stack trace of every throwable passed in.
 */
package com.ralrevel.kotlin.modules.vin

import rx.functions.Action1

internal object ErrorLogActionTwo : Action1<Throwable> {
    override fun call(e: Throwable) {
        e.printStackTrace()
    }
}
