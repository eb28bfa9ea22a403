package com.ralrevel.price.fragment

import com.ralrevel.kotlin.component.flow.FlowController
import com.ralrevel.kotlin.util.ignore

class ActionFlowListenerImpl : FlowController.FlowCallback {
    override fun onStarted() {
        ignore("ActionFlow开始执行")
    }

    /**
     * nodeIndex is only logged; this callback never changes the flow.
     */
    override fun onNodeEntered(nodeIndex: Int) {
        ignore("执行了${nodeIndex}")
    }

    override fun onFinished() {
        ignore("弹框顺序执行完毕")
    }
}
