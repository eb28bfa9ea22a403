/*
 * Handles RxJava errors by printing the stack trace; nothing is rethrown.
 */
package com.ralrevel.kotlin.modules.personal_info_query

import rx.functions.Action1

object ErrorReporter : Action1<Throwable> {
    override fun call(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
