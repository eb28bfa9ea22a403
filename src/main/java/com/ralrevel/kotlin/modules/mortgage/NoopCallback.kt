/*
 * Function object that does nothing, the default onSuccess for showOrderStatus.
 */
package com.ralrevel.kotlin.modules.mortgage

object NoopCallback : () -> Unit {
    override fun invoke() {
    }
}
