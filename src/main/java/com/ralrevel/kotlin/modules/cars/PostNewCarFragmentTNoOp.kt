/*
 * Provides a FinishListener that does nothing when onFinish is called.
 */
package com.ralrevel.kotlin.modules.cars

import com.branerio.qqresult.FinishListener

object PostNewCarFragmentTNoOp : FinishListener {
        override fun onFinish() {}
    }
