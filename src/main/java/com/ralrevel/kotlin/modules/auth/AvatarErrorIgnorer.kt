package com.ralrevel.kotlin.modules.auth

import rx.functions.Action1

/**
 * Ignores errors for avatar upload.
 */
object AvatarErrorIgnorer : Action1<Throwable> {
    override fun call(error: Throwable) = ignoreError(error)
    fun ignoreError(error: Throwable) {}
}
