/*
 * Lets a one-argument Kotlin function act as an RxJava Action1, passing each value through.
 */
package com.ralrevel.kotlin.modules.offline_check.order

import rx.functions.Action1

internal class Function1Callback(private val callback : Function1<Any?, Unit>) : Action1<Any>{
    override fun call(value: Any?) {
        callback.invoke(value)
    }
}
