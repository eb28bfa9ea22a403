// Stand-in for BaseRecyclerViewAdapterHelper's BaseNodeProvider, under the names the app's providers use;
// it is the app's own copy com.chad.library.adapter.base.g.b_2.
package com.chad.library.adapter.base.provider

import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.g.b_2
import com.chad.library.adapter.base.viewholder.BaseViewHolder

abstract class BaseNodeProvider : b_2() {
    abstract val itemViewType: Int
    abstract val layoutId: Int

    override fun c(): Int = itemViewType
    override fun d(): Int = layoutId

    abstract fun convert(helper: BaseViewHolder, item: BaseNode)
    open fun convert(helper: BaseViewHolder, item: BaseNode, payloads: List<Any>) {}

    override fun a(helper: BaseViewHolder, item: BaseNode) = convert(helper, item)
    override fun a(helper: BaseViewHolder, item: BaseNode, payloads: List<Any>) = convert(helper, item, payloads)

    fun getAdapter(): BaseNodeAdapter? = g()
}
