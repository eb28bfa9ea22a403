/*
 * Work run for a step, handed the node it belongs to.
 */
package com.ralrevel.kotlin.component.flow

interface NodeAction {
    fun run(node: FlowNode)
}
