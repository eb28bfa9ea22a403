/*
 * Draws coloured divider strips around RecyclerView items and reserves room for them through item
 * offsets, using dividerHeight as the strip thickness in both directions. getItemOffsets decides
 * for each item which edges get space, leaving none after the last row, column or item. onDraw
 * paints strips beside each visible child. Both methods branch on the layout manager type and on
 * the orientation from getOrientation2. Grid managers are tested before LinearLayoutManager
 * because GridLayoutManager extends it. The paint starts as dividerColor and can be changed with
 * setColor; a transparent colour skips drawing but keeps the offsets.
 */
package com.ralrevel.price.component

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

class ItemColorDecoration(
    private val dividerHeight: Int,
    private val dividerColor: Int = 0
) : RecyclerView.ItemDecoration() {
    /**
     * dividerColor defaults to 0, which is Color.TRANSPARENT, so by default onDraw draws nothing.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).also { it.color = dividerColor }

    /**
     * Only changes the paint; nothing here asks the RecyclerView to redraw.
     */
    fun setColor(color: Int) {
        paint.color = color
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(canvas, parent, state)
        if (paint.color == Color.TRANSPARENT) return
        val layoutManager = parent.layoutManager
        // StaggeredGridLayoutManager is drawn here but gets no offsets from getItemOffsets, so its
        // strips are drawn without space reserved for them.
        if (layoutManager is GridLayoutManager || layoutManager is StaggeredGridLayoutManager) {
            val childCount = parent.childCount
            // Every visible child gets both a bottom strip and a right strip, including children
            // in the last row or column whose offsets are 0.
            for (i in 0..(childCount - 1)) {
                val childAt = parent.getChildAt(i)
                // 取得每个孩子到父亲RecyclerView的位置，即位置是相对于父亲容器而言的
                // 所以实际位置需要根据相对位置加上本身偏移的值
                val left = childAt.left
                // The right strip runs dividerHeight past the child's bottom, so it also fills the
                // corner where it meets the bottom strip.
                val top = childAt.top
                val right = childAt.right
                val bottom = childAt.bottom

                // childAt.getLayoutParams() 能取得这个child item 的 params
                val layoutParams =
                    childAt.layoutParams as RecyclerView.LayoutParams
                // 画底部的divider
                canvas.drawRect(
                    left.toFloat(),
                    (bottom + layoutParams.bottomMargin).toFloat(),
                    right.toFloat(), (bottom + layoutParams.bottomMargin
                            + dividerHeight).toFloat(), paint
                )
                // 画右边的divider
                canvas.drawRect(
                    (right + layoutParams.rightMargin).toFloat(),
                    top.toFloat(),
                    (right + layoutParams.rightMargin
                            + dividerHeight).toFloat(),
                    (childAt.measuredHeight + top + dividerHeight).toFloat(),
                    paint
                )
            }
        } else if (layoutManager is LinearLayoutManager) {
            // Only a plain LinearLayoutManager reaches this branch, since GridLayoutManager was
            // handled above.
            val orientation = getOrientation2(layoutManager)
            when (orientation) {
                LinearLayoutManager.HORIZONTAL -> {
                    // 当横向排列时画竖直分隔线
                    val top = parent.paddingTop
                    val childCount = parent.childCount
                    for (i in 0..(childCount - 1)) {
                        val childAt = parent.getChildAt(i)
                        val layoutParams =
                            childAt.layoutParams as RecyclerView.LayoutParams
                        // 计算左边坐标
                        val left = childAt.right + layoutParams.rightMargin
                        val right = left + dividerHeight
                        // Each strip runs from the parent's top padding down for the child's
                        // measured height, not from the child's own top.
                        val bottom = childAt.measuredHeight + top
                        canvas.drawRect(
                            left.toFloat(), top.toFloat(), right
                                .toFloat(), bottom.toFloat(), paint
                        )
                    }
                }
                LinearLayoutManager.VERTICAL -> {
                    // 当垂直排列时画水平分隔线
                    val left = parent.paddingLeft
                    // Horizontal strips span the parent's width inside its left and right padding,
                    // whatever each child's own width is.
                    val right = parent.measuredWidth - parent
                        .paddingRight
                    val childCount = parent.childCount
                    var i = 0
                    while (i < childCount) {
                        val childAt = parent.getChildAt(i)
                        val layoutParams =
                            childAt.layoutParams as RecyclerView.LayoutParams
                        // The strip starts just below the child's bottom margin, inside the bottom
                        // offset that getItemOffsets reserves.
                        val top = childAt.bottom + layoutParams.bottomMargin
                        val bottom = top + dividerHeight
                        canvas.drawRect(
                            left.toFloat(), top.toFloat(), right
                                .toFloat(), bottom.toFloat(), paint
                        )
                        i++
                    }
                }
            }
        }
    }

    override fun getItemOffsets(
        outRect: Rect, view: View,
        parent: RecyclerView, state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        val layoutManager = parent.layoutManager
        if (layoutManager is GridLayoutManager) {
            // Only a GridLayoutManager reaches this, so this is its spanCount.
            val spanCount = getSpanCount3(layoutManager)
            val childAdapterPosition = parent.getChildAdapterPosition(view)
            // remainder is the size of a short final row or column: 10 items in 3 spans give 1, so
            // only position 9 counts as last; with 9 items remainder is 0 and the last 3 count as
            // last.
            val remainder = layoutManager.itemCount % spanCount
            var i: Int
            when (getOrientation2(layoutManager)) {
                LinearLayoutManager.HORIZONTAL -> {
                    // In horizontal orientation the spans are rows: the last column of items loses
                    // its right offset, and items in the last span lose their bottom offset.
                    val spanIndex = layoutManager.spanSizeLookup.getSpanIndex(
                        childAdapterPosition, spanCount
                    )
                    outRect.right = dividerHeight
                    if (remainder != 0) {
                        i = layoutManager.itemCount - childAdapterPosition
                        if (i <= remainder) {
                            outRect.right = 0
                        }
                    } else if (layoutManager.itemCount - childAdapterPosition <= spanCount) {
                        outRect.right = 0
                    }
                    if (spanIndex != spanCount - 1) {
                        outRect.bottom = dividerHeight
                    }
                }
                LinearLayoutManager.VERTICAL -> {
                    // The column is taken as position % spanCount, which treats every item as one
                    // span wide; with 3 spans, positions 2, 5 and 8 form the right column and get
                    // no right offset.
                    if (childAdapterPosition % spanCount != spanCount - 1) {
                        outRect.right = dividerHeight
                    }
                    // With 10 items in 3 spans, position 8 gives 10 - 8 = 2 > 1 and gets bottom
                    // space, while position 9 gives 1 and does not.
                    if (remainder != 0) {
                        i = layoutManager.itemCount - childAdapterPosition // 最后一组之前的都不可以缺
                        if (i > remainder) {
                            outRect.bottom = dividerHeight
                        }
                    } else if (layoutManager.itemCount - childAdapterPosition > spanCount) {
                        outRect.bottom = dividerHeight
                    }
                }
            }
        } else if (layoutManager is LinearLayoutManager) {
            val orientation = getOrientation2(layoutManager)
            when (orientation) {
                LinearLayoutManager.HORIZONTAL -> {
                    // Layout position is compared with itemCount - 1, so only the final item gets
                    // no trailing space.
                    if (parent.getChildLayoutPosition(view) !=
                        layoutManager.itemCount - 1
                    ) {
                        outRect.right = dividerHeight
                    }
                }
                LinearLayoutManager.VERTICAL -> {
                    if (parent.getChildLayoutPosition(view) !=
                        layoutManager.itemCount - 1
                    ) {
                        outRect.bottom = dividerHeight
                    }
                }
            }
        }
    }

    /**
     * Called here only for linear and grid managers; the fallback 1 is the value of VERTICAL.
     */
    private fun getOrientation2(manager: RecyclerView.LayoutManager): Int {
        return when (manager) {
            is GridLayoutManager -> manager.orientation
            is StaggeredGridLayoutManager -> manager.orientation
            is LinearLayoutManager -> manager.orientation
            else -> 1
        }
    }

    /**
     * Called here only with a GridLayoutManager; returns 1 for linear lists and 0 for any other
     * manager.
     */
    private fun getSpanCount3(manager: RecyclerView.LayoutManager): Int {
        return when (manager) {
            is GridLayoutManager -> manager.spanCount
            is StaggeredGridLayoutManager -> manager.spanCount
            is LinearLayoutManager -> 1
            else -> 0
        }
    }

}
