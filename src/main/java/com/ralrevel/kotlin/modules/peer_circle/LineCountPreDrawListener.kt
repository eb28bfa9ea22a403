/*
 * Decides once, just before the post text is drawn, whether it runs past eight lines. It shows or
 * hides the expand view and stores the result on the item.
 */
package com.ralrevel.kotlin.modules.peer_circle

import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import com.ralrevel.price.data.PeerCircleItem

class LineCountPreDrawListener(
        private val tvContent:TextView,
        private val tvAll:TextView,
        private val item:PeerCircleItem): ViewTreeObserver.OnPreDrawListener {
    override fun onPreDraw(): Boolean {
        // Unregisters itself first, so the line count is checked on a single draw pass only.
        tvContent.viewTreeObserver.removeOnPreDrawListener(this)
        val lineCount = tvContent.lineCount
        // Zero to eight lines hides the expand view. Nine or more, for example 12, shows it and
        // sets fullTab.
        if (lineCount in 0..8) {
            tvAll.visibility = View.GONE
            item.fullTab = false
        } else {
            tvAll.visibility = View.VISIBLE
            item.fullTab = true
        }
        return true
    }

}
