/*
 * A Runnable that scrolls the given NestedScrollView fully to its top when run, for posting to the
 * view.
 */
package com.ralrevel.kotlin.modules.insurance

import android.view.View
import androidx.core.widget.NestedScrollView

class ScrollToTopRunnable(private val view: NestedScrollView) : Runnable {
    override fun run() {
        view.fullScroll(View.FOCUS_UP)
    }
}
