/*
 * Lets the user reorder tools by dragging rows in a RecyclerView after a long press; swiping is
 * turned off. On each move it reorders the list and then notifies rv's adapter. The list should
 * therefore be the list the adapter displays. While a row is being dragged it is shown enlarged,
 * and clearView returns it to normal size.
 */
package com.ralrevel.kotlin.modules.custom_tools

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralrevel.price.data.home.HomeInfo
import java.util.Collections

/**
 * Collections.swap writes into list, so at runtime it must be a mutable list even though it is
 * typed as List.
 */
open class ToolTouchCallback(var list: List<HomeInfo.ToolsBtnBean>, var rv: RecyclerView) : ItemTouchHelper.Callback() {
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // GridLayoutManager must be tested first because it extends LinearLayoutManager. The test
        // uses rv rather than the recyclerView argument.
        val dragFlags = when (rv.layoutManager) {
            is GridLayoutManager -> {
                //GridLayoutManager 支持4个方向的拖动
                ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
            }
            is LinearLayoutManager -> {
                //LinearLayoutManager 支持上下方向的拖动
                ItemTouchHelper.UP or ItemTouchHelper.DOWN
            }
            else -> 0
        }
        //不支持滑动
        val swipeFlags = 0
        return makeMovementFlags(dragFlags, swipeFlags)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        //得到拖动ViewHolder的position
        val fromPosition = viewHolder.adapterPosition
        //得到目标ViewHolder的position
        val toPosition = target.adapterPosition

        // Swapping neighbours one step at a time moves the item and shifts the rows in between by
        // one. For example, moving from 1 to 3 turns [A,B,C,D] into [A,C,B,D] and then [A,C,D,B].
        if (fromPosition < toPosition) {
            //分别把中间所有的item的位置重新交换
            for (i in fromPosition until toPosition) {
                Collections.swap(list, i, i + 1)
            }
        } else {
            // Works the same way going up: moving from 3 to 1 turns [A,B,C,D] into [A,B,D,C] and
            // then [A,D,B,C].
            for (i in fromPosition downTo toPosition + 1) {
                Collections.swap(list, i, i - 1)
            }
        }
        // notifyItemMoved describes the same remove-and-insert result that the swaps produce, so
        // the rows stay in step with the list.
        rv.adapter!!.notifyItemMoved(fromPosition, toPosition);
        return true
    }

    override fun isItemViewSwipeEnabled(): Boolean {
        //是否可滑动
        return false
    }

    override fun isLongPressDragEnabled(): Boolean {
        return true
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        //如果是长按搬动条目，则设置条目选中样式
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            // For any non-idle action state there is a selected holder, so the forced unwrap
            // holds; the enlargement is undone in clearView.
            viewHolder!!.itemView.animate().scaleX(1.1f).scaleY(1.1f).setDuration(200)
        }
        super.onSelectedChanged(viewHolder, actionState)
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        //结束拖拽动画  把恢复到初始状态
        viewHolder?.itemView?.animate()?.scaleX(1.0f)?.scaleY(1.0f)?.setDuration(200)
        super.clearView(recyclerView, viewHolder)
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        //滑动操作  因为我们没有开启，所以可以不写
    }

    override fun canDropOver(recyclerView: RecyclerView, current: RecyclerView.ViewHolder,
                             target: RecyclerView.ViewHolder): Boolean {
        //是否可以拖动到这个目标位置上  可以根据viewType来设置各种限制
        return true
    }
}
