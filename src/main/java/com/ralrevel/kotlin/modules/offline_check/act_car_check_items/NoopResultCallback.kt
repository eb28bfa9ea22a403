/*
 * Finish listener with an empty body, used where the end of a result request needs no handling.
 */
package com.ralrevel.kotlin.modules.offline_check.act_car_check_items

import com.branerio.qqresult.FinishListener

internal object NoopResultCallback : FinishListener {
    override fun onFinish() {}
}
