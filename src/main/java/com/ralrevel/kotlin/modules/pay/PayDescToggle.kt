/*
 * Function object that passes its Boolean argument to showOrGone on a single description TextView,
 * so it can be handed anywhere a (Boolean) -> Unit is expected.
 */
package com.ralrevel.kotlin.modules.pay

import android.widget.TextView
import com.ralrevel.kotlin.util.showOrGone

class PayDescToggle(private val payDesc: TextView) : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        applyVisibility(p1)
    }

    private fun applyVisibility(visible: Boolean) {
        payDesc.showOrGone(visible)
    }
}
