/*
 * Expands a SimpleExpandableView when its index is zero and collapses it otherwise.
 */
package com.ralrevel.kotlin.modules.sellhelp

import com.peldevia.viewlibrary.SimpleExpandableView

class ExpandRunnable(private val view: SimpleExpandableView, private val index: Int) : Runnable {
    override fun run() {
        view.setExpand(index == 0)
    }
}
