package com.ralrevel.kotlin.modules.offline_check

import com.branerio.permission.d_2

/**
 * Receives the refused permission list and ignores it.
 */
private object PermissionRefuseListener : d_2 {
    override fun refuse(list: MutableList<String>) {

    }
}
