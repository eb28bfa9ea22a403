/*
 * Stateless string callback that does nothing with what it receives.
 */
package com.ralrevel.price.fragment

internal object IgnoreAction: (String) -> Unit{
    override fun invoke(p1: String) {

    }
}
