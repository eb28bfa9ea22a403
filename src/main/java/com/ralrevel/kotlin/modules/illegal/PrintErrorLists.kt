/*
 * Error handler for the record list request; it only prints the stack trace.
 */
package com.ralrevel.kotlin.modules.illegal

import rx.functions.Action1

object PrintErrorLists : Action1<Throwable> {
    override fun call(it: Throwable) {
        it.printStackTrace()
    }
}
