/*
 * RxJava error action that prints the throwable's stack trace.
 */
package com.ralrevel.kotlin.modules.personal_info_query

import rx.functions.Action1

object ErrorLogger : Action1<Throwable> {
    override fun call(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
