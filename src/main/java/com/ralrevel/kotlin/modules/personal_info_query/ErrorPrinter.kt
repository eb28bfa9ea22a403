/*
 * Prints the stack trace of any throwable passed to it, as an RxJava error handler.
 */
package com.ralrevel.kotlin.modules.personal_info_query

import rx.functions.Action1

object ErrorPrinter : Action1<Throwable> {
    override fun call(throwable: Throwable) {
        throwable.printStackTrace()
    }

}
