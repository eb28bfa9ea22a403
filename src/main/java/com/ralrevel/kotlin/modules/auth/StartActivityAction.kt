/*
 * Final step of loadCertAndRoute that launches the Intent built by CertRouter through the stored
 * Context.
 */
package com.ralrevel.kotlin.modules.auth

import android.content.Context
import android.content.Intent
import rx.functions.Action1

/**
 * Starts an activity given an [Intent].
 */
class StartActivityAction(private val context: Context) : Action1<Intent> {
    override fun call(intent: Intent) = startIntent(intent)
    fun startIntent(intent: Intent) = context.startActivity(intent)
}
