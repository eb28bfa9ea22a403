package com.ralrevel.kotlin.modules.dealer.circle_helper

import e.d.c_2

/**
 * Adapts a Kotlin lambda to c_2 and passes the argument through unchanged.
 */
internal class Function1Converter(private val function: Function1<Any?, Unit>) : c_2<Any?> {
    override fun call(`object`: Any?) {
        function(`object`)
    }
}
