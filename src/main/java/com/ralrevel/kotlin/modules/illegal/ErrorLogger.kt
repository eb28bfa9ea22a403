/*
 * Prints the stack trace of any error from the VIN duplicate-check subscription.
 */
package com.ralrevel.kotlin.modules.illegal

import rx.functions.Action1

internal object ErrorLogger : Action1<Throwable> {
    override fun call(t: Throwable) { t.printStackTrace() }
}
