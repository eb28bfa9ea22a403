package com.branerio.permission

import android.content.Context

/** Short entry point to [PermissionRequest]. */
object Permissions {
    @JvmStatic fun with(context: Context, vararg permissions: String) = PermissionRequest.with(context, *permissions)
}
