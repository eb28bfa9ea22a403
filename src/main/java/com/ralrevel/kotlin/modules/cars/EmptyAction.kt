package com.ralrevel.kotlin.modules.cars

import com.branerio.qqresult.c

/**
 * Stateless no-op; every caller shares this single instance.
 */
object EmptyAction : c {
    override fun a() {

    }
}
