package com.privetor.core.push

import android.content.Context
import com.privetor.core.analytics.Analytics
import com.privetor.core.push.config.PushConfig

/** Holds the vendor push configuration of the app (one per process). */
class PushManager private constructor(val context: Context) {
    var analytics: Analytics? = null
    var config: PushConfig? = null
        private set

    fun setConfig(config: PushConfig) {
        this.config = config
    }

    companion object {
        @Volatile private var instance: PushManager? = null

        @JvmStatic
        fun getInstance(context: Context): PushManager =
                instance ?: synchronized(this) { instance ?: PushManager(context.applicationContext).also { instance = it } }
    }
}
