/*
 * Prints a throwable's stack trace, usable as an RxJava onError action.
 */
package com.ralrevel.kotlin.modules.personal_info_query

import rx.functions.Action1

object ThrowableLogger : Action1<Throwable> {
    override fun call(throwable: Throwable) = throwable.printStackTrace()
}
