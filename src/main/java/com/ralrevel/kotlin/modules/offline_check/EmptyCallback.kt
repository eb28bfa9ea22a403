package com.ralrevel.kotlin.modules.offline_check

import com.branerio.qqresult.c_2

/**
 * A no-op c_2, so calling a() has no effect.
 */
private object EmptyCallback : c_2 {
    override fun a() {

    }
}
