/*
 * Permission refusal callback with an empty body, so a denied request does nothing further.
 */
package com.ralrevel.kotlin.modules.offline_check.act_car_check_items

import com.branerio.permission.RefuseCallback

internal object IgnoreRefuseCallback : RefuseCallback {
    override fun refuse(denied: MutableList<String>?) {}

}
