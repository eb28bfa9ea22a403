/*
 * A FinishListener whose onFinish does nothing when it is called.
 */
package com.ralrevel.kotlin.modules.new_car_sale

import com.branerio.qqresult.FinishListener

internal object NoOpResultCallback : FinishListener {
    override fun onFinish() {
    }
}
