package com.branerio.result

import android.content.Context

/** Short entry point: ActivityResultStarter.with(context) gives an [ActivityResultLauncher]. */
class ActivityResultStarter(context: Context) : ActivityResultLauncher(context) {
    companion object {
        @JvmStatic fun with(context: Context) = ActivityResultStarter(context)
    }
}
