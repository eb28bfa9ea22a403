/*
 * Builds a three-level collapsible list by giving FirstNode, SecondNode and ThirdNode rows each a
 * view type, so the provider registered for that type binds the row. The companion's payload key
 * is shared with SecondNodeProvider to mark partial row refreshes.
 */
package com.ralrevel.kotlin.modules.offline_check.act_car_check_items.adapter

import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.ralrevel.kotlin.modules.offline_check.act_car_check_items.bean.FirstNode
import com.ralrevel.kotlin.modules.offline_check.act_car_check_items.bean.SecondNode
import com.ralrevel.kotlin.modules.offline_check.act_car_check_items.bean.ThirdNode
import com.ralrevel.kotlin.modules.offline_check.act_car_check_items.adapter.provider.CheckItemProvider
import com.ralrevel.kotlin.modules.offline_check.act_car_check_items.adapter.provider.FirstNodeProvider
import com.ralrevel.kotlin.modules.offline_check.act_car_check_items.adapter.provider.SecondNodeProvider

class NodeTreeAdapter : BaseNodeAdapter() {

    init {
        addNodeProvider(FirstNodeProvider())
        addNodeProvider(SecondNodeProvider())
        addNodeProvider(CheckItemProvider())
    }

    /**
     * Chooses the type by node class: FirstNode gives 1, SecondNode 2, ThirdNode 3, and any other
     * class -1.
     */
    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        val node = data[position]
        return when (node) {
            is FirstNode -> 1
            is SecondNode -> 2
            is ThirdNode -> 3
            else -> -1
        }
    }

    companion object {
        private var payloadKey: Int = 110

        /**
         * SecondNodeProvider reads this both when requesting a refresh and when recognising one.
         */
        fun getPayloadKey(): Int {
            return this.payloadKey
        }
    }

}
