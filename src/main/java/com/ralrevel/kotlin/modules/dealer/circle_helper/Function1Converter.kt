package com.ralrevel.kotlin.modules.dealer.circle_helper

import rx.functions.Action1

/**
 * Adapts a Kotlin lambda to Action1 and passes the argument through unchanged.
 */
internal class Function1Converter(private val function: Function1<Any?, Unit>) : Action1<Any?> {
    override fun call(`object`: Any?) {
        function(`object`)
    }
}
