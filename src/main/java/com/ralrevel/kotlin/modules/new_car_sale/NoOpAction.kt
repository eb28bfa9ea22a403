/*
 * A zero-argument callback that does nothing when invoked.
 */
package com.ralrevel.kotlin.modules.new_car_sale

internal object NoOpAction : Function0<Unit> {
    override fun invoke() {
    }
}
