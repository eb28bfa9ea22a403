package com.ralrevel.kotlin.modules.auth

/**
 * Callback interface for auth operations.
 */
interface AuthCallback {
    fun onSuccess()
    fun onFailure(msg: String)
}
