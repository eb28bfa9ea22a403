/*
 * Draws a sticky month header over the list after the items are drawn. It takes the month title of
 * the first visible child, then finds the first visible day row. When that row's month differs and
 * its top lies within the header height, the header is shifted up so it is pushed out of view. The
 * bar is 44 density-scaled pixels tall and white, with the title centred in blue. The adapter must
 * be a CalendarAdapter, or the cast fails.
 */
package com.ralrevel.kotlin.modules.job_log.widget

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import androidx.recyclerview.widget.RecyclerView

class MonthDecoration : RecyclerView.ItemDecoration() {

    val fillPaint = Paint()
    val textPaint = Paint()

    init {
        fillPaint.color = Color.WHITE
        fillPaint.style = Paint.Style.FILL
        fillPaint.isAntiAlias = true

        textPaint.color = Color.parseColor("#2a8cff")
        textPaint.isAntiAlias = true
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)
        if (parent.childCount <= 0) {
            return
        }
        val screenDensity = parent.context.resources.displayMetrics.density
        // Converts 44dp to whole pixels, so at density 3 this gives 132.
        val headHeight = (44 * screenDensity + 0.5f).toInt()
        val adapter = parent.adapter as CalendarAdapter
        val top = parent.getChildAt(0)
        val topTitle = adapter.days[parent.getChildAdapterPosition(top)].monthTitle
        var bottomTitle = ""
        var bottomTop = 0
        var i = 0
        val size = parent.childCount
        // Scans the children from the top and stops at the first day row.
        while (i < size) {
            val child = parent.getChildAt(i)
            val holder = parent.getChildViewHolder(child)
            if (CalendarWidget.DEFAULT_ROW == holder.itemViewType) {
                bottomTitle = adapter.days[parent.getChildAdapterPosition(child)].monthTitle.toString()
                bottomTop = child.top
                break
            }
            i++
        }
        var moveOffset = 0
        // With headHeight 132 and bottomTop 100, moveOffset becomes -32, so the bar spans from -32
        // to 100.
        if (bottomTitle != topTitle && bottomTop < headHeight) {
            moveOffset -= headHeight - bottomTop
        }
        val bottomRight = moveOffset + headHeight
        c.drawRect(parent.left.toFloat(), moveOffset.toFloat(), parent.right.toFloat(),
                bottomRight.toFloat(), fillPaint)
        textPaint.textAlign = Paint.Align.CENTER
        textPaint.textSize = 15 * screenDensity + 0.5f
        // The text is centred on the parent's right edge divided by two. Its baseline sits at half
        // the bar's bottom coordinate, so it rises as the bar is pushed up.
        c.drawText(topTitle.toString(), parent.right.toFloat() / 2.toFloat(),
                bottomRight.toFloat() / 2.toFloat(), textPaint)
    }
}
