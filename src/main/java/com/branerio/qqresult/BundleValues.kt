package com.branerio.qqresult

import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

/** Puts a value into a Bundle under the type it has. */
object BundleValues {
    @JvmStatic
    fun put(bundle: Bundle, key: String, value: Any?) {
        when (value) {
            null -> bundle.putString(key, null)
            is String -> bundle.putString(key, value)
            is Int -> bundle.putInt(key, value)
            is Long -> bundle.putLong(key, value)
            is Boolean -> bundle.putBoolean(key, value)
            is Double -> bundle.putDouble(key, value)
            is Float -> bundle.putFloat(key, value)
            is CharSequence -> bundle.putCharSequence(key, value)
            is Bundle -> bundle.putBundle(key, value)
            is Parcelable -> bundle.putParcelable(key, value)
            is Serializable -> bundle.putSerializable(key, value)
            else -> throw IllegalArgumentException("unsupported extra $key: ${value.javaClass.name}")
        }
    }
}

fun Bundle.put(key: String, value: Any?): Bundle = apply { BundleValues.put(this, key, value) }

fun Bundle.pair(vararg pairs: Pair<String, Any?>): Bundle = pair(pairs)

@JvmName("pairArray")
fun Bundle.pair(pairs: Array<out Pair<String, Any?>>): Bundle = apply { pairs.forEach { BundleValues.put(this, it.first, it.second) } }
