/*
 * Error handler for the monitor count request; it only prints the stack trace.
 */
package com.ralrevel.kotlin.modules.illegal

import rx.functions.Action1

object PrintErrorControlCount : Action1<Throwable> {
    override fun call(it: Throwable) {
        it.printStackTrace()
    }
}
