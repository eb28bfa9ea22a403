/*
 * Provides a FinishListener that takes no action when finishing.
 */
package com.ralrevel.kotlin.modules.cars

import com.branerio.qqresult.FinishListener

object PostNewCarFragmentYNoOp : FinishListener {
        override fun onFinish() {}
    }
