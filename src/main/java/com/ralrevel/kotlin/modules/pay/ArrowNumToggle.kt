/*
 * Shows or hides three pay-screen views as one group: invoking the instance with a Boolean passes
 * that same flag to showOrGone for the arrow, the number layout and the price text.
 */
package com.ralrevel.kotlin.modules.pay

import android.widget.LinearLayout
import android.widget.TextView
import com.ralrevel.kotlin.util.showOrGone

class ArrowNumToggle(
    private val arrow: TextView,
    private val numLayout: LinearLayout,
    private val reducePriceUi3: TextView
) : (Boolean) -> Unit {

    override fun invoke(p1: Boolean) {
        applyVisibility(p1)
    }

    /**
     * The three views get the same flag in turn, so they always end up in the same state.
     */
    private fun applyVisibility(visible: Boolean) {
        arrow.showOrGone(visible)
        numLayout.showOrGone(visible)
        reducePriceUi3.showOrGone(visible)
    }
}
