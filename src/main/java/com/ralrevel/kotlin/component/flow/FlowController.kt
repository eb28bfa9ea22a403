/*
 * Runs ActionNodes one after another in ascending nodeId order, since SparseArray keeps its keys
 * sorted. The first node is activated, and each node's completion callback advances to the next
 * index until the end. Progress is reported to an optional FlowCallback. The Builder collects the
 * nodes and the callback before construction.
 */
package com.ralrevel.kotlin.component.flow

import android.util.SparseArray

class FlowController(flowNodes: SparseArray<ActionNode>) {
    private var nodes: SparseArray<ActionNode> = flowNodes
    private var callback: FlowCallback? = null

    fun start() {
        val index = 0
        val nodeId = nodes.keyAt(index)
        activate(nodeId)
    }

    fun setCallback(cb: FlowCallback?) {
        this.callback = cb
    }

    interface FlowCallback {
        fun onStarted()
        fun onNodeEntered(nodeId: Int)
        fun onFinished()
    }

    private fun activate(nodeId: Int) {
        // onStarted fires here, before the lookup, even when no node matches.
        callback?.onStarted()
        val index = nodes.indexOfKey(nodeId)
        if (index == -1) {
            callback?.onFinished()
            return
        }
        nodes.valueAt(index)?.let { node ->
            callback?.onNodeEntered(node.nodeId)
            node.start(object : ActionNode.Completion {
                override fun onComplete() {
                    // Advances by position, not by id.
                    proceed(index)
                }
            })
        } ?: callback?.onFinished()
    }

    private fun proceed(currentIndex: Int) {
        // Example: ids 2, 5 and 9 sit at indices 0 to 2, so when node 9 completes the index
        // becomes 3 and the flow finishes.
        val index = currentIndex + 1
        // past the last node the flow is finished
        if (index >= nodes.size()) {
            callback?.onFinished()
            return
        }
        nodes.valueAt(index)?.let { node ->
            callback?.onNodeEntered(node.nodeId)
            node.start(object : ActionNode.Completion {
                override fun onComplete() {
                    proceed(index)
                }
            })
        } ?: callback?.onFinished()
    }

    companion object {
        class Builder {
            private val nodes = SparseArray<ActionNode>()
            private var callback: FlowCallback? = null

            fun addNode(node: ActionNode): Builder {
                // A repeated nodeId replaces the earlier node instead of adding another step.
                nodes.append(node.nodeId, node)
                return this
            }

            fun setCallback(cb: FlowCallback): Builder {
                this.callback = cb
                return this
            }

            fun build(): FlowController {
                val flowController = FlowController(nodes)
                flowController.setCallback(callback)
                return flowController
            }
        }
    }
}
