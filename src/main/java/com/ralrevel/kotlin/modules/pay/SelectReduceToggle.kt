/*
 * Function object that passes one Boolean to showOrGone on both the reduce checkbox and its price
 * text, so the two always switch together.
 */
package com.ralrevel.kotlin.modules.pay

import android.widget.CheckBox
import android.widget.TextView
import com.ralrevel.kotlin.util.showOrGone

class SelectReduceToggle(
    private val selectBox: CheckBox,
    private val reducePrice: TextView
) : (Boolean) -> Unit {

    override fun invoke(p1: Boolean) {
        applyVisibility(p1)
    }

    private fun applyVisibility(visible: Boolean) {
        selectBox.showOrGone(visible)
        reducePrice.showOrGone(visible)
    }
}
