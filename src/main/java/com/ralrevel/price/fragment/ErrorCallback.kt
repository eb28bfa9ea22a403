package com.ralrevel.price.fragment

import e.d.c_2

/**
 * 错误处理回调
 */
internal class ErrorCallback(private val onResult: (String) -> Unit) : c_2<Throwable> {
    override fun call(throwable: Throwable) {
        // Callers get an empty string; the throwable itself is only printed.
        onResult("")
        throwable.printStackTrace()
    }
}
