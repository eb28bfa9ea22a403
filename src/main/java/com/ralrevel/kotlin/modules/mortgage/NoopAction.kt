/*
 * Function object that does nothing, the default refresh for checkOrderStatus.
 */
package com.ralrevel.kotlin.modules.mortgage

object NoopAction : () -> Unit {
    override fun invoke() {
    }
}
