/*
 * Context extensions that read, write and delete preference values through SPStaticUtils. The
 * receiver Context is never used, so every call reaches the same store whatever Context it is
 * called on.
 */
package com.ralrevel.commonboot.extend

import android.content.Context
import com.blankj.utilcode.util.SPStaticUtils

/**
 * Returns defaultValue, which is null unless given, when the key is absent.
 */
fun Context.getString(key: String, defaultValue: String? = null): String? {
    return SPStaticUtils.getString(key,defaultValue)
}

fun Context.getInt(key: String, defaultValue: Int = 0): Int {
    return SPStaticUtils.getInt(key,defaultValue)
}

fun Context.getBoolean(key: String, defaultValue: Boolean = false): Boolean {
    return SPStaticUtils.getBoolean(key,defaultValue)
}


fun Context.getLong(key: String, defaultValue: Long = 0): Long {
    return SPStaticUtils.getLong(key,defaultValue)
}

fun Context.putString(key: String, value: String?) {
    SPStaticUtils.put(key,value)
}

fun Context.putInt(key: String, value: Int) {
    SPStaticUtils.put(key,value)
}

fun Context.putLong(key: String, value: Long) {
    SPStaticUtils.put(key,value)
}

fun Context.putBoolean(key: String, value: Boolean) {
    SPStaticUtils.put(key,value)
}

/**
 * Clears every key in that shared store, not only keys written through these helpers.
 */
fun Context.clean() {
    SPStaticUtils.clear()
}

fun Context.remove(key: String) {
    SPStaticUtils.remove(key)
}
