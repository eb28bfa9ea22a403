package com.ralrevel.price.fragment

import com.ralrevel.kotlin.component.flow.FlowNode
import e.d.c_2

/**
 * 错误回退处理
 * 发生错误时执行节点
 */
internal class ErrorFallback(private val node: FlowNode) : c_2<Throwable> {
    override fun call(throwable: Throwable?) {
        // The error is swallowed; the node executes regardless, even for a null throwable.
        node.execute()
    }
}
