/*
 * Flow callback whose three hooks each only build a status string and pass it to ignore; no state
 * is kept or changed.
 */
package com.ralrevel.price.fragment

import com.ralrevel.kotlin.component.flow.FlowController
import com.ralrevel.kotlin.util.ignore

class ActionFlowListenerImpl : FlowController.FlowCallback {
    override fun onStarted() {
        "ActionFlow开始执行".ignore()
    }

    override fun onNodeEntered(nodeIndex: Int) {
        "执行了${nodeIndex}".ignore()
    }

    override fun onFinished() {
        "弹框顺序执行完毕".ignore()
    }
}
