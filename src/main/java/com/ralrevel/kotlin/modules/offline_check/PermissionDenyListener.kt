/*
 * Denied-permission callback that ignores the list of refused permissions.
 */
package com.ralrevel.kotlin.modules.offline_check

import com.branerio.permission.DeniedCallback

private object PermissionDenyListener : DeniedCallback {
    override fun refuse(list: MutableList<String>) {

    }
}
