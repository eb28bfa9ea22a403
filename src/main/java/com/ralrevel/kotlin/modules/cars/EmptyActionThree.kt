/*
 * An Action whose run does nothing, for callers that need an Action but no work.
 */
package com.ralrevel.kotlin.modules.cars

import com.branerio.qqresult.Action

object EmptyActionThree : Action {
    override fun run() {

    }
}
