// Stand-in for BaseRecyclerViewAdapterHelper's BaseNodeAdapter: a tree shown flat, expanded nodes
// followed by their children.
package com.chad.library.adapter.base

import com.chad.library.adapter.base.entity.node.BaseExpandNode
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider

abstract class BaseNodeAdapter(nodeList: MutableList<BaseNode>? = null) : BaseProviderMultiAdapter<BaseNode>(null) {

    init {
        if (nodeList != null) data = flatten(nodeList)
    }

    fun addNodeProvider(provider: BaseNodeProvider) = addItemProvider(provider)

    private fun flatten(list: Collection<BaseNode>): MutableList<BaseNode> {
        val out = ArrayList<BaseNode>()
        for (node in list) {
            out.add(node)
            val children = node.childNode
            if (!children.isNullOrEmpty() && (node !is BaseExpandNode || node.isExpanded)) out.addAll(flatten(children))
        }
        return out
    }

    override fun setList(list: Collection<BaseNode>?) = super.setList(if (list == null) null else flatten(list))

    override fun addData(newData: Collection<BaseNode>) = super.addData(flatten(newData))

    /** Number of rows below [node] while it is expanded. */
    private fun shownCount(node: BaseNode): Int {
        val children = node.childNode ?: return 0
        if (node is BaseExpandNode && !node.isExpanded) return 0
        return children.sumOf { 1 + shownCount(it) }
    }

    fun expand(position: Int, parentPayload: Any? = null) {
        val node = data[position] as? BaseExpandNode ?: return
        if (node.isExpanded) return
        node.isExpanded = true
        val rows = flatten(node.childNode ?: mutableListOf())
        data.addAll(position + 1, rows)
        notifyItemChanged(position, parentPayload)
        notifyItemRangeInserted(position + 1, rows.size)
    }

    fun collapse(position: Int, parentPayload: Any? = null) {
        val node = data[position] as? BaseExpandNode ?: return
        if (!node.isExpanded) return
        val count = shownCount(node)
        node.isExpanded = false
        repeat(count) { data.removeAt(position + 1) }
        notifyItemChanged(position, parentPayload)
        notifyItemRangeRemoved(position + 1, count)
    }

    fun expandOrCollapse(position: Int, parentPayload: Any? = null) {
        val node = data[position] as? BaseExpandNode ?: return
        if (node.isExpanded) collapse(position, parentPayload) else expand(position, parentPayload)
    }

    /** Position of the shown parent of [node], or -1. */
    fun findParentNode(node: BaseNode): Int {
        val pos = data.indexOf(node)
        if (pos <= 0) return -1
        for (i in pos - 1 downTo 0) {
            if (data[i].childNode?.contains(node) == true) return i
        }
        return -1
    }

    fun findParentNode(position: Int): Int = if (position in data.indices) findParentNode(data[position]) else -1

    /** Adds [child] under [parentNode] and shows it when the parent is expanded. */
    fun nodeAddData(parentNode: BaseNode, child: BaseNode) {
        parentNode.childNode?.add(child)
        if (parentNode is BaseExpandNode && !parentNode.isExpanded) return
        val pos = data.indexOf(parentNode)
        if (pos < 0) return
        val at = pos + shownCount(parentNode)
        data.add(at, child)
        notifyItemInserted(at)
    }

    /** Adds [children] under [parentNode] from child index [index] on, shown when the parent is expanded. */
    fun nodeAddData(parentNode: BaseNode, index: Int, children: Collection<BaseNode>) {
        children.forEachIndexed { k, c -> parentNode.childNode?.add(index + k, c) }
        if (parentNode is BaseExpandNode && !parentNode.isExpanded) return
        setList(data.filter { d -> data.none { it.childNode?.contains(d) == true } })
    }

    /** Removes [child] from [parentNode] and from the shown list. */
    fun nodeRemoveData(parentNode: BaseNode, child: BaseNode) {
        parentNode.childNode?.remove(child)
        val pos = data.indexOf(child)
        if (pos < 0) return
        data.removeAt(pos)
        notifyItemRemoved(pos)
    }
}
