package com.ralrevel.kotlin.modules.cars

import com.branerio.qqresult.c

/**
 * Stateless no-op, identical in behaviour to EmptyAction.
 */
object EmptyActionTwo : c {
    override fun a() {

    }
}
