/*
 * Permission-denied callback that receives the refused permissions and takes no action on them.
 */
package com.ralrevel.kotlin.modules.personal_info_query

import com.branerio.permission.DeniedCallback

object PermissionRefuseHandler : DeniedCallback {
    override fun refuse(refuseList: MutableList<String>) {

    }
}
