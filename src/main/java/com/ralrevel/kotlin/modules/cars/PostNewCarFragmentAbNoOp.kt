/*
 * Provides a FinishListener whose onFinish does nothing, for callers that require a listener.
 */
package com.ralrevel.kotlin.modules.cars

import com.branerio.qqresult.FinishListener

object PostNewCarFragmentAbNoOp : FinishListener {
        override fun onFinish() {}
    }
