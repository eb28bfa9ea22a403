/*
 * Filter over a raw response's popup field: only a value that starts like an object passes.
 */
package com.ralrevel.price.fragment

import com.ralrevel.kotlin.component.flow.FlowNode
import com.peldevia.utillibrary.json.JsonUtils
import rx.functions.Func1

/**
 * 弹窗判断条件
 * 根据JSON数组和对象格式判断是否需要
 */
internal class PopupPredicate(private val node: FlowNode) : Func1<String, Boolean> {
    override fun call(jsonData: String): Boolean {
        val popupField = JsonUtils.getString2(jsonData, "popup") ?: ""

        // An array value such as "[]" executes the node and is dropped. A null field becomes ""
        // and, like any other value, is dropped without executing it.
        if (popupField.startsWith("[")) {
            node.execute()
            return false
        }
        return popupField.startsWith("{")
    }
}
