/*
 * Serves as an RxJava error callback that prints each received throwable's stack trace.
 */
package com.ralrevel.kotlin.modules.im

import rx.functions.Action1

object ErrorConsumer : Action1<Throwable> {

    override fun call(t: Throwable) {
        printError(t)
    }

    fun printError(t: Throwable) {
        t.printStackTrace()
    }

}
