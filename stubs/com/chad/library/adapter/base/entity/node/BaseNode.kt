// Stand-in for BaseRecyclerViewAdapterHelper's node entities.
package com.chad.library.adapter.base.entity.node

abstract class BaseNode {
    /** Child nodes; null or empty for a leaf. */
    abstract val childNode: MutableList<BaseNode>?
}

abstract class BaseExpandNode : BaseNode() {
    var isExpanded = true
}
