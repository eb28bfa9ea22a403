/*
 * Maps a result Intent to its path extra, the key EditAuthActivity sets for the saved image; null
 * when absent.
 */
package com.ralrevel.kotlin.modules.auth

import android.content.Intent
import rx.functions.Func1

/**
 * Transform Intent into extracted path string.
 */
object IntentPathMapper : Func1<Intent, String?> {
    override fun call(intent: Intent): String? = toPath(intent)
    fun toPath(intent: Intent): String? = intent.getStringExtra("path")
}
