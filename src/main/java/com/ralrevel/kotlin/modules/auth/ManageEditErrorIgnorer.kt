/*
 * Error handler for editManageIds that discards the throwable, so the AuthCallback is never
 * invoked on failure.
 */
package com.ralrevel.kotlin.modules.auth

import rx.functions.Action1

/**
 * Ignores errors for manage-edit.
 */
object ManageEditErrorIgnorer : Action1<Throwable> {
    override fun call(error: Throwable) = ignoreError(error)
    fun ignoreError(error: Throwable) {}
}
