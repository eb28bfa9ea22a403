/*
 * An (Int) -> Unit callback whose invoke forwards to an empty onIntChanged, ignoring the value.
 */
package com.ralrevel.kotlin.modules.enquiry

object IntChangeLambdaV : (Int) -> Unit {
    override fun invoke(p1: Int) = onIntChanged(p1)

    fun onIntChanged(maxInt: Int) {}
}
