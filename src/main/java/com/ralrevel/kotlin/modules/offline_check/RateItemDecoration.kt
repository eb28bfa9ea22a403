/*
 * Spaces a three-column grid. Every item gets half the spacing below it, and its horizontal inset
 * depends on its column, taken as the layout position modulo 3.
 */
package com.ralrevel.kotlin.modules.offline_check

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class RateItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.bottom = space / 2
        // For example, position 4 gives 1 and a left inset of space/2, while position 5 gives 2
        // and a left inset of the full space. Odd values round down, so a space of 5 gives 2.
        val pos = parent.getChildLayoutPosition(view) % 3
        when (pos) {
            0 -> {
                outRect.right = space / 2
            }
            1 -> {
                outRect.left = space / 2
            }
            2 -> {
                outRect.left = space
            }
        }
    }
}
