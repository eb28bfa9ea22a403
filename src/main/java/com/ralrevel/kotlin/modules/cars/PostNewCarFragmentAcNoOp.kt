/*
 * Provides a FinishListener that ignores the finish callback entirely.
 */
package com.ralrevel.kotlin.modules.cars

import com.branerio.qqresult.FinishListener

object PostNewCarFragmentAcNoOp : FinishListener {
        override fun onFinish() {}
    }
