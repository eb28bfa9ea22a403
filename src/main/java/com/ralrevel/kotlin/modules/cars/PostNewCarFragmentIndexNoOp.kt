/*
 * Provides an Int callback that ignores its argument and returns nothing.
 */
package com.ralrevel.kotlin.modules.cars

object PostNewCarFragmentIndexNoOp : (Int) -> Unit {
        override fun invoke(index: Int) {}
    }
