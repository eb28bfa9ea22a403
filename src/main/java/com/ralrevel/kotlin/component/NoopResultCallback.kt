package com.ralrevel.kotlin.component

import com.branerio.qqresult.c_2

/**
 * A result callback whose cancel does nothing.
 */
internal object NoopResultCallback : c_2 {
    override fun a() {
    }
}
