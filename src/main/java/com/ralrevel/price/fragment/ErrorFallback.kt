/*
 * Error handler that ignores the throwable and executes the wrapped node anyway, so a failed
 * source still reaches that node.
 */
package com.ralrevel.price.fragment

import com.ralrevel.kotlin.component.flow.FlowNode
import rx.functions.Action1

/**
 * 错误回退处理
 * 发生错误时执行节点
 */
internal class ErrorFallback(private val node: FlowNode) : Action1<Throwable> {
    override fun call(throwable: Throwable?) {
        node.execute()
    }
}
