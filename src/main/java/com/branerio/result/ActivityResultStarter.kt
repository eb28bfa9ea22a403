package com.branerio.result

import android.content.Context

/** Short entry point: g.a(context) / g.a.a(context) give an [ActivityResultLauncher]. */
class g(context: Context) : ActivityResultLauncher(context) {
    companion object a {
        @JvmStatic fun a(context: Context) = g(context)
    }
}
