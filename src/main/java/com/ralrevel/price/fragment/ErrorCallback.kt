/*
 * Error handler that reports an empty result before printing the stack trace, the same empty
 * result ModelCallback gives on failure.
 */
package com.ralrevel.price.fragment

import rx.functions.Action1

/**
 * 错误处理回调
 */
internal class ErrorCallback(private val onResult: (String) -> Unit) : Action1<Throwable> {
    override fun call(throwable: Throwable) {
        onResult("")
        throwable.printStackTrace()
    }
}
