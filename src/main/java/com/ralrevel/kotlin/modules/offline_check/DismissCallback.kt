package com.ralrevel.kotlin.modules.offline_check

import com.branerio.qqresult.c_2

/**
 * A no-op c_2 callback for dismissal, with an empty a().
 */
private object DismissCallback : c_2 {
    override fun a() {

    }
}
