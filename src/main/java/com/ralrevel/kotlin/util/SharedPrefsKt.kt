/*
 * Context extensions that forward each key-value read, write, removal and clear to SharedUtil2,
 * passing the receiver Context as the first argument.
 */
package com.ralrevel.kotlin.util

import android.content.Context

import com.peldevia.utillibrary.SharedUtil2

fun Context.getSharedString(key: String): String? = SharedUtil2.getString(this, key)

fun Context.putSharedString(key: String, value: String?) {
    SharedUtil2.putString(this, key, value)
}

fun Context.getInt(key: String): Int = SharedUtil2.getInt(this, key)

fun Context.putInt(key: String, value: Int) {
    SharedUtil2.putInt(this, key, value)
}

fun Context.getSharedInt(key: String, defaultValue: Int): Int = SharedUtil2.getInt(this, key, defaultValue)

fun Context.getSharedBoolean(key: String, defaultValue: Boolean): Boolean = SharedUtil2.getBoolean(this, key, defaultValue)

fun Context.putSharedBoolean(key: String, value: Boolean) {
    SharedUtil2.putBoolean(this, key, value)
}

fun Context.removeShared(key: String) {
    SharedUtil2.remove(this, key)
}

/**
 * Reads the "username" key and turns a missing value into an empty string.
 */
fun Context.getUserName(): String = getSharedString("username").orEmpty()

/**
 * Delegates to SharedUtil2.clear for this Context rather than removing a single key.
 */
fun Context.clean() {
    SharedUtil2.clear(this)
}
