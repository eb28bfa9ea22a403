package com.branerio.permission

import android.content.Context

/** Short entry point to [PermissionRequest]. */
object h {
    @JvmStatic fun a(context: Context, vararg permissions: String) = PermissionRequest.with(context, *permissions)
}
