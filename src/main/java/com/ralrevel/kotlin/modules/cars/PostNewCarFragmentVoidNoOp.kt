/*
 * Provides a no-argument callback that does nothing when invoked.
 */
package com.ralrevel.kotlin.modules.cars

object PostNewCarFragmentVoidNoOp : () -> Unit {
        override fun invoke() {}
    }
