/*
 * Binds and toggles the second-level rows of the tree. A full bind sets the title, data flag,
 * divider and arrow angle together. A click expands or collapses the node through the adapter and
 * passes NodeTreeAdapter's payload key; the partial bind that later receives that key turns the
 * arrow with an animation instead of redrawing it. Rows whose type is "2" show no arrow and ignore
 * clicks.
 */
package com.ralrevel.kotlin.modules.offline_check.act_car_check_items.adapter.provider

import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import androidx.core.view.ViewCompat
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ralrevel.kotlin.modules.offline_check.act_car_check_items.bean.SecondNode
import com.ralrevel.kotlin.modules.offline_check.act_car_check_items.adapter.NodeTreeAdapter
import com.ralrevel.price.R

class SecondNodeProvider(override val itemViewType: Int = 2, override val layoutId: Int = R.layout.layout_offline_second_node) : BaseNodeProvider() {

    override fun convert(helper: BaseViewHolder, item: BaseNode) {
        val entity = item as SecondNode
        // The flag is visible only while checked is true.
        helper.setGone(R.id.iv_flag_has_data, !entity.checked)
        helper.setText(R.id.tv_second_node_title, entity.title)
        helper.setImageResource(R.id.iv_second_node_arrow, R.drawable.icon_offline_arrow)
        helper.setGone(R.id.iv_second_node_arrow, entity.type == "2")
        // The divider is hidden while the node is open and shown while it is collapsed.
        helper.setGone(R.id.v_second_node_line, entity.isExpanded)
        // A recycled view may still hold another row's angle, so the arrow is set here at once
        // without animation.
        rotateArrow(helper, entity, false)
    }

    override fun convert(helper: BaseViewHolder, item: BaseNode, payloads: List<Any>) {
        super.convert(helper, item, payloads)
        payloads.forEach {
            if (it is Int) {
                // Only the shared key starts the animation; any other payload is ignored.
                if (it == NodeTreeAdapter.getPayloadKey()) {
                    rotateArrow(helper, item, true)
                }
            }
        }
    }

    override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
        val entity = data as SecondNode
        if (entity.type == "2") return

        if (entity.isExpanded) {
            // By the time setGone runs, collapse or expand has already flipped isExpanded, so the
            // divider follows the new state.
            getAdapter()?.collapse(position, parentPayload = NodeTreeAdapter.getPayloadKey())
            helper.setGone(R.id.v_second_node_line, entity.isExpanded)
        } else {
            getAdapter()?.expand(position, parentPayload = NodeTreeAdapter.getPayloadKey())
            helper.setGone(R.id.v_second_node_line, entity.isExpanded)
        }
    }

    /**
     * Turns the arrow to 180 degrees when expanded and 0 when collapsed, over 500 ms with a
     * decelerating curve if animate is true.
     */
    private fun rotateArrow(holder: BaseViewHolder, item: BaseNode, animate: Boolean) {
        val entity = item as SecondNode
        val arrowImageView = holder.getView<ImageView>(R.id.iv_second_node_arrow)
        if (entity.isExpanded) {
            if (animate) {
                ViewCompat.animate(arrowImageView).setDuration(500).setInterpolator(DecelerateInterpolator()).rotation(180f).start()
            } else {
                arrowImageView.rotation = 180f
            }
        } else {
            if (animate) {
                ViewCompat.animate(arrowImageView).setDuration(500).setInterpolator(DecelerateInterpolator()).rotation(0f).start()
            } else {
                arrowImageView.rotation = 0f
            }
        }
    }

}
