/*
 * A string callback that accepts its argument, discards it and returns Unit.
 */
package com.ralrevel.kotlin.modules.insurance

object EmptyStringConsumer : Function1<String, Unit> {
    override fun invoke(p1: String) = ignore(p1)

    private fun ignore(msg: String) {
    }
}
