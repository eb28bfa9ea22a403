/*
 * A FinishListener whose onFinish does nothing, for callers that require a listener.
 */
package com.ralrevel.kotlin.modules.enquiry

import com.branerio.qqresult.FinishListener

object EmptyCallbackAo : FinishListener {
    override fun onFinish() {}
}
