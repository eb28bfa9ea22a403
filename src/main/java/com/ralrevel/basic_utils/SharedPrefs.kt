/*
 * Reads and writes typed values in a private SharedPreferences file picked by name, defaulting to
 * one shared file. Every accessor resolves the file through getPrefs, which goes through the
 * application context, so any Context reaches the same store. Each writer stages one change in an
 * editor and commits it with apply, and readers return the caller's default when the key is
 * absent. The Context extension functions take an optional file name, while the plain putString
 * and getString wrappers always use the default file.
 */
package com.ralrevel.basic_utils

import android.content.Context
import android.content.SharedPreferences

object SharedPrefs{

    private const val DEFAULT_NAME="share"

    /**
     * A null name maps to DEFAULT_NAME, so passing null and omitting the name reach the same file,
     * e.g. null → "share".
     */
    private fun getPrefs(context: Context, name: String?): SharedPreferences {
        return context.applicationContext.getSharedPreferences(name ?: DEFAULT_NAME, Context.MODE_PRIVATE)
    }

    @JvmStatic
    @JvmOverloads
    fun putString(context: Context, key: String, value: String?) = context.putStringSP(key, value)

    fun getString(context: Context, key: String, defaultValue: String?) = context.getStringSP(key, defaultValue)

    /**
     * apply updates the in-memory values at once and writes to disk in the background, so a later
     * read sees the new value immediately.
     */
    fun Context.putStringSP(key: String, value: String?, name: String? = DEFAULT_NAME) {
        getPrefs(this, name)?.edit()?.putString(key, value)?.apply()
    }

    @JvmStatic
    @JvmOverloads
    fun Context.getStringSP(key: String, defaultValue: String?, name: String? = DEFAULT_NAME): String? {
        // The elvis fallback returns defaultValue when the stored entry is missing or holds null.
        return getPrefs(this, name)?.getString(key, defaultValue) ?: defaultValue
    }

    @JvmStatic
    @JvmOverloads
    fun Context.putIntSP(key: String, value: Int, name: String? = DEFAULT_NAME) {
        getPrefs(this, name)?.edit()?.putInt(key, value)?.apply()
    }

    @JvmStatic
    @JvmOverloads
    fun Context.getIntSP(key: String, defaultValue: Int, name: String? = DEFAULT_NAME): Int {
        return getPrefs(this, name).getInt(key, defaultValue)
    }

    @JvmStatic
    @JvmOverloads
    fun Context.putLongSP(key: String, value: Long, name: String? = DEFAULT_NAME) {
        getPrefs(this, name)?.edit()?.putLong(key, value)?.apply()
    }

    @JvmStatic
    @JvmOverloads
    fun Context.getLongSP(key: String, defaultValue: Long, name: String? = DEFAULT_NAME): Long {
        return getPrefs(this, name).getLong(key, defaultValue)
    }

    @JvmStatic
    @JvmOverloads
    fun Context.putBooleanSP(key: String, value: Boolean, name: String? = DEFAULT_NAME) {
        getPrefs(this, name)?.edit()?.putBoolean(key, value)?.apply()
    }

    @JvmStatic
    @JvmOverloads
    fun Context.getBooleanSP(key: String, defaultValue: Boolean, name: String? = DEFAULT_NAME): Boolean {
        return getPrefs(this, name).getBoolean(key, defaultValue)
    }

    @JvmStatic
    @JvmOverloads
    fun Context.putFloatSP(key: String, value: Float, name: String? = DEFAULT_NAME) {
        getPrefs(this, name)?.edit()?.putFloat(key, value)?.apply()
    }

    @JvmStatic
    @JvmOverloads
    fun Context.getFloatSP(key: String, defaultValue: Float, name: String? = DEFAULT_NAME): Float {
        return getPrefs(this, name).getFloat(key, defaultValue)
    }

    @JvmStatic
    @JvmOverloads
    fun Context.putStringSet(key: String, set: Set<String>?, name: String? = DEFAULT_NAME) {
        getPrefs(this, name).edit().putStringSet(key, set).apply()
    }

    @JvmStatic
    @JvmOverloads
    fun Context.getStringSet(key: String, defaultValue: Set<String>?, name: String? = DEFAULT_NAME): Set<String>? {
        return getPrefs(this, name).getStringSet(key, defaultValue)
    }

    @JvmStatic
    @JvmOverloads
    fun Context.clearSP(name: String? = DEFAULT_NAME) {
        // Removes every key in the chosen file only; other named files are untouched.
        getPrefs(this, name)?.edit()?.clear()?.apply()
    }

    @JvmStatic
    @JvmOverloads
    fun Context.remove(key: String, name: String? = DEFAULT_NAME) {
        getPrefs(this, name).edit().remove(key).apply()
    }

}
