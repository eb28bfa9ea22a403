/*
 * Flow action that, when invoked, passes a status string to ignore and then executes the wrapped
 * node.
 */
package com.ralrevel.price.fragment

import com.ralrevel.kotlin.component.flow.FlowNode
import com.ralrevel.kotlin.util.ignore

/**
 * 剪贴板检测动作
 */
internal class ClipboardCheckAction(private val node: FlowNode) : Function0<Unit> {
    override fun invoke() {
        "剪贴板已检测并执行".ignore()
        node.execute()
    }
}
