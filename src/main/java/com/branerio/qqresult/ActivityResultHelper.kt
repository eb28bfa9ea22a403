package com.branerio.qqresult

import android.content.Context
import android.content.Intent

/** Starts an activity for its result through [QQResult.Builder]. */
object ActivityResultHelper {
    @JvmStatic fun startForResult(context: Context, intent: Intent) = QQResult.Builder(context, intent)
}
