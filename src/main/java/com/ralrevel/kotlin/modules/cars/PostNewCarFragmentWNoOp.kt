/*
 * Provides a FinishListener whose onFinish is intentionally left empty.
 */
package com.ralrevel.kotlin.modules.cars

import com.branerio.qqresult.FinishListener

object PostNewCarFragmentWNoOp : FinishListener {
        override fun onFinish() {}
    }
