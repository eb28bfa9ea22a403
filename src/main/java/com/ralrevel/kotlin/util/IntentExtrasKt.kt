/*
 * Deprecated shortcuts that read extras from the Intent that started an Activity. Each one
 * delegates to the matching Intent getter. The primitive versions fall back to the caller's
 * default. The Parcelable and Serializable versions return null when the key is absent.
 */
package com.ralrevel.kotlin.util

import android.app.Activity
import android.os.Parcelable
import java.io.Serializable

@Deprecated(
    "不要用这个方法，没有意义,会导致代码阅读困难",
    ReplaceWith("intent.getStringExtra(key) ?: defaultValue")
)
fun Activity.getString(key: String, defaultValue: String): String {
    // getStringExtra returns null for a missing key, and the elvis operator turns that into
    // defaultValue.
    return this.intent.getStringExtra(key) ?: defaultValue
}

@Deprecated(
    "不要用这个方法，没有意义,会导致代码阅读困难",
    ReplaceWith("intent.getStringExtra(key) ?: defaultValue")
)
fun Activity.getInt(key: String, defaultValue: Int): Int {

    // Intent returns defaultValue when the key is missing or holds a value of another type.
    return this.intent.getIntExtra(key, defaultValue)
}

@Deprecated(
    "不要用这个方法，没有意义,会导致代码阅读困难",
    ReplaceWith("intent.getStringExtra(key) ?: defaultValue")
)
fun Activity.getBoolean(key: String, defaultValue: Boolean): Boolean {
    return this.intent.getBooleanExtra(key, defaultValue)
}

@Deprecated(
    "不要用这个方法，没有意义,会导致代码阅读困难",
    ReplaceWith("intent.getStringExtra(key) ?: defaultValue")
)
fun Activity.getFloat(key: String, defaultValue: Float): Float {
    return this.intent.getFloatExtra(key, defaultValue)
}

@Deprecated(
    "不要用这个方法，没有意义,会导致代码阅读困难",
    ReplaceWith("intent.getStringExtra(key) ?: defaultValue")
)
fun Activity.getDouble(key: String, defaultValue: Double): Double {
    return this.intent.getDoubleExtra(key, defaultValue)
}

@Deprecated(
    "不要用这个方法，没有意义,会导致代码阅读困难",
    ReplaceWith("intent.getStringExtra(key) ?: defaultValue")
)
fun <T : Parcelable> Activity.getParcelable(key: String): T? {
    // T is inferred from the call site and is not checked against the stored value here.
    return this.intent.getParcelableExtra(key)
}

@Deprecated(
    "不要用这个方法，没有意义,会导致代码阅读困难",
    ReplaceWith("intent.getStringExtra(key) ?: defaultValue")
)
inline fun <reified T : Serializable> Activity.getSerializable(key: String): T? {
    val serializable = this.intent.getSerializableExtra(key)
    // Because T is reified, this is a real checked cast: a stored value of another type throws
    // ClassCastException, while a missing key yields null.
    return serializable as T?
}
