/*
 * An Rx error callback that prints each throwable's stack trace and does nothing else.
 */
package com.ralrevel.kotlin.modules.insurance

import rx.functions.Action1

object PrintErrorConsumer : Action1<Throwable> {
    override fun call(p1: Throwable) = printError(p1)

    private fun printError(p1: Throwable) = p1.printStackTrace()
}
