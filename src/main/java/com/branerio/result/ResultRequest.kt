package com.branerio.result

import android.content.Context

/** Java entry point to [ActivityResultLauncher]. */
object ResultRequest {
    @JvmStatic fun with(context: Context) = ActivityResultLauncher(context)
}
