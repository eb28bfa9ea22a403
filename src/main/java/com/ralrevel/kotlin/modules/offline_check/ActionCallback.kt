package com.ralrevel.kotlin.modules.offline_check

import com.branerio.qqresult.c_2

/**
 * A no-op c_2 callback, since a() has an empty body.
 */
private object ActionCallback : c_2 {
    override fun a() {
    }
}
