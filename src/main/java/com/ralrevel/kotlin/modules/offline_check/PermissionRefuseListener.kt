/*
 * Denied-permission callback whose refuse body is empty, so refused permissions are ignored.
 */
package com.ralrevel.kotlin.modules.offline_check

import com.branerio.permission.DeniedCallback

private object PermissionRefuseListener : DeniedCallback {
    override fun refuse(list: MutableList<String>) {

    }
}
