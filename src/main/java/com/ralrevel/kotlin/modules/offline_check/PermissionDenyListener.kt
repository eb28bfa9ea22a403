package com.ralrevel.kotlin.modules.offline_check

import com.branerio.permission.d_2

/**
 * Receives the denied permission list and ignores it.
 */
private object PermissionDenyListener : d_2 {
    override fun refuse(list: MutableList<String>) {

    }
}
