/*
 * Contract for a flow step: an integer id and an execute method.
 */
package com.ralrevel.kotlin.component.flow

interface FlowNode {
    val nodeId: Int
    fun execute()
}
