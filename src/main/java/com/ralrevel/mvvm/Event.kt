/*
 * Pairs an event type name with an untyped payload. Its getters read the payload as one type and
 * return a default when it holds another.
 */
package com.ralrevel.mvvm

import org.json.JSONObject

class Event(val type: String, val data: Any) {

    fun getString(defaultValue: String = ""): String {
        return data as? String ?: defaultValue
    }

    fun getInt(defaultValue: Int = 0): Int {
        // A boxed Long payload such as 5L fails this cast and yields the default.
        return data as? Int ?: defaultValue
    }

    fun getLong(defaultValue: Long = 0): Long {
        return data as? Long ?: defaultValue
    }

    fun getDouble(defaultValue: Double = 0.0): Double {
        return data as? Double ?: defaultValue
    }

    fun getBoolean(defaultValue: Boolean = false): Boolean {
        return data as? Boolean ?: defaultValue
    }

    fun getJsonObject(defaultValue: JSONObject? = null): JSONObject {
        // Falls back from the payload, to the given default, then to a new empty JSONObject.
        return data as? JSONObject ?: defaultValue ?: JSONObject()
    }

    fun getCharSequence(defaultValue: CharSequence = ""): CharSequence {
        return data as? CharSequence ?: defaultValue
    }

    /** The text a "toast" event carries. */
    fun message(): CharSequence = getCharSequence()
}
