package com.chad.library.adapter.base.provider

import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode

abstract class BaseNodeProvider : BaseItemProvider<BaseNode>() {

    override fun getAdapter(): BaseNodeAdapter? = getNodeAdapter()

    open fun getNodeAdapter(): BaseNodeAdapter? {
        // Null when the attached adapter is not a BaseNodeAdapter or is gone.
        return super.getAdapter() as? BaseNodeAdapter
    }
}
