/*
 * A flow step whose action is handed the node itself and calls execute to report completion to the
 * stored callback.
 */
package com.ralrevel.kotlin.component.flow

class ActionNode(override val nodeId: Int, private val action: NodeAction) : FlowNode {
    private var completion: Completion? = null

    fun start(callback: Completion) {
        completion = callback
        action.run(this)
    }

    override fun execute() {
        completion?.onComplete()
    }

    interface Completion {
        fun onComplete()
    }
}
