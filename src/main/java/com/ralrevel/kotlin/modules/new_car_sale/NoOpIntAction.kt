/*
 * Accepts an Int argument and ignores it, with no side effects.
 */
package com.ralrevel.kotlin.modules.new_car_sale

internal object NoOpIntAction : Function1<Int, Unit> {
    override fun invoke(p1: Int) {
    }
}
