package com.ralrevel.kotlin.modules.cars

import com.branerio.qqresult.c

/**
 * Stateless no-op, identical in behaviour to EmptyAction.
 */
object EmptyActionThree : c {
    override fun a() {

    }
}
