package com.ralrevel.kotlin.modules.personal_info_query

import com.branerio.permission.d_2

/**
 * Refused permissions are ignored: no message, retry or callback follows.
 */
object PermissionRefuseHandler : d_2 {
    override fun refuse(refuseList: MutableList<String>) {

    }
}
