/*
 * Provides an Int callback that discards the value it is given.
 */
package com.ralrevel.kotlin.modules.cars

object PostNewCarFragmentValueNoOp : (Int) -> Unit {
        override fun invoke(value: Int) {}
    }
