/*
 * Top-level tree node that hands its child list to the expand logic and starts collapsed, so its
 * children stay hidden until it is expanded.
 */
package com.ralrevel.kotlin.modules.offline_check.act_car_check_items.bean

import com.chad.library.adapter.base.entity.node.BaseExpandNode
import com.chad.library.adapter.base.entity.node.BaseNode

class FirstNode(val id: String, val title: String, val childNodeList: MutableList<BaseNode>) : BaseExpandNode() {

    override val childNode: MutableList<BaseNode>?
        get() = childNodeList

    init {
        isExpanded = false
    }
}
