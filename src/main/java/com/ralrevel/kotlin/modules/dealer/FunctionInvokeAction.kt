/*
 * Adapts a Kotlin lambda to an Rx Action1 and discards the lambda's return value.
 */
package com.ralrevel.kotlin.modules.dealer

import rx.functions.Action1

class FunctionInvokeAction(private val function: (Any?) -> Any) : Action1<Any?> {
    override fun call(value: Any?) {
        function(value)
    }
}
