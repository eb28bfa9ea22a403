/*
 * A () -> Unit whose invoke does nothing, for places that require a callback.
 */
package com.ralrevel.kotlin.modules.enquiry

object NoOpLambda : () -> Unit {
    override fun invoke() = noOp()

    fun noOp() {}
}
