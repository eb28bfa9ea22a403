/*
 * Binds top-level FirstNode rows for view type 1 by showing the node's title; partial refreshes go
 * straight to the base class.
 */
package com.ralrevel.kotlin.modules.offline_check.act_car_check_items.adapter.provider

import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ralrevel.kotlin.modules.offline_check.act_car_check_items.bean.FirstNode
import com.ralrevel.price.R

class FirstNodeProvider(override val itemViewType: Int = 1, override val layoutId: Int = R.layout.layout_offline_first_node) : BaseNodeProvider() {

    override fun convert(helper: BaseViewHolder, item: BaseNode) {
        // The cast throws if any other node reaches this provider, so getItemType must keep
        // FirstNode on type 1.
        val entity = item as FirstNode
        helper.setText(R.id.tv_first_node_title, entity.title)
    }

    override fun convert(helper: BaseViewHolder, item: BaseNode, payloads: List<Any>) {
        super.convert(helper, item, payloads)
    }

}
