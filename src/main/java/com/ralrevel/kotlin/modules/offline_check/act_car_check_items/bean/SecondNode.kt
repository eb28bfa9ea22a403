/*
 * Second-level node whose child list feeds expand and collapse; SecondNodeProvider reads type to
 * block toggling for "2" and checked to show the data flag.
 */
package com.ralrevel.kotlin.modules.offline_check.act_car_check_items.bean

import com.chad.library.adapter.base.entity.node.BaseExpandNode
import com.chad.library.adapter.base.entity.node.BaseNode

class SecondNode(val id: String?, val title: String, val type: String, var checked: Boolean, val childNodeList: MutableList<BaseNode>) : BaseExpandNode() {

    override val childNode: MutableList<BaseNode>?
        get() = childNodeList

    init {
        // 默认收起
        isExpanded = false
    }

}
