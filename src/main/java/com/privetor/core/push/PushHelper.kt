package com.privetor.core.push

import android.content.Context
import com.privetor.core.analytics.Analytics
import com.privetor.core.push.config.PushOptions

/** Push switch of the app, kept in preferences, with the notification options. */
class PushHelper private constructor(private val context: Context) {
    var analytics: Analytics? = null
    var options: PushOptions? = null

    private val prefs get() = context.getSharedPreferences("privetor_push", Context.MODE_PRIVATE)

    val isEnabled: Boolean
        get() = prefs.getBoolean(KEY_ENABLED, true)

    fun enable() {
        prefs.edit().putBoolean(KEY_ENABLED, true).apply()
    }

    /** Keeps the id a vendor channel registered with and tells the options' callback. */
    fun onPushRegistered(pushId: String?) {
        prefs.edit().putString(KEY_PUSH_ID, pushId).apply()
        options?.callback?.onSuccess()
    }

    fun disable() {
        prefs.edit().putBoolean(KEY_ENABLED, false).apply()
    }

    companion object {
        private const val KEY_ENABLED = "enabled"
        private const val KEY_PUSH_ID = "push_id"
        @Volatile private var instance: PushHelper? = null

        @JvmStatic
        fun getInstance(context: Context): PushHelper =
                instance ?: synchronized(this) { instance ?: PushHelper(context.applicationContext).also { instance = it } }
    }
}
