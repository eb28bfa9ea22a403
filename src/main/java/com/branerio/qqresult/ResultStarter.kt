package com.branerio.qqresult

import android.content.Context
import android.content.Intent

/** Short entry point to [QQResult.Builder]. */
object ResultStarter {
    @JvmStatic fun startForResult(context: Context, intent: Intent) = QQResult.Builder(context, intent)
    @JvmStatic fun startForResult(context: Context, cls: Class<*>) = QQResult.Builder(context, Intent(context, cls))
}
