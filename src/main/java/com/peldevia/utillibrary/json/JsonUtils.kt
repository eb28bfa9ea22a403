/*
 * Extension helpers that parse and serialize JSON with Gson and org.json, returning null or
 * fallback values on parse failure instead of throwing. Each call builds a new Gson or JSONObject
 * from the receiver string, so reading several keys reparses the whole text every time. Only
 * getArray goes through TypeUtils to choose the type that Gson deserializes into.
 */
package com.peldevia.utillibrary.json

import com.ralrevel.kotlin.util.type.TypeUtils
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

fun <T> String.fromJson(typeToken: TypeToken<List<T>>): List<T>? {
    var result: List<T>? = null
    try {
        result = Gson().fromJson(this, typeToken.type)
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return result
}

/**
 * Only JsonSyntaxException is caught here, so other Gson exceptions reach the caller, unlike the
 * list overload above, which catches any Exception.
 */
fun <T> String.fromJson(clazz: Class<T>): T? {
    var result: T? = null
    try {
        result = Gson().fromJson(this, clazz)
    } catch (jse: JsonSyntaxException) {
        jse.printStackTrace()
    }
    return result
}

fun Any?.toJson(): String? {
    var result: String? = null
    try {
        result = Gson().toJson(this)
    } catch (e: Exception) {
        e.printStackTrace()
    }

    return result
}

/**
 * A missing or non-boolean key gives false through optBoolean, and unparsable text also gives
 * false, so a false result can't tell these cases apart.
 */
fun String.getBoolean(key: String): Boolean = try {
    JSONObject(this).optBoolean(key)
} catch (e: JSONException) {
    false
}

fun String.toJSONObject(): JSONObject? {
    var jsonObject: JSONObject? = null
    try {
        jsonObject = JSONObject(this)
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return jsonObject
}

fun String.toJSONArray(): JSONArray? {
    var jsonArray: JSONArray? = null
    try {
        jsonArray = JSONArray(this)
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return jsonArray
}

fun String.getObject(key: String): Any? {
    var result: Any? = null
    try {
        val jsonObject = JSONObject(this)
        result = jsonObject.get(key)
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return result
}

fun String.getString(key: String): String? = try {
    JSONObject(this).getString(key)
} catch (e: JSONException) {
    null
}

/**
 * Returns -1 for invalid JSON, a missing key or a non-numeric value, so a stored value of -1 looks
 * the same as a failure.
 */
fun String.getInt(key: String): Int = try {
    JSONObject(this).getInt(key)
} catch (e: JSONException) {
    -1
}

fun String.getInt(key: String, default: Int): Int = try {
    JSONObject(this).getInt(key)
} catch (e: JSONException) {
    default
}

fun String.getDouble(key: String): Double? = try {
    JSONObject(this).getDouble(key)
} catch (e: JSONException) {
    null
}


inline fun <reified T> String.getArray(key: String): T {
    // A missing key or unparsable receiver text falls back to "[]", so Gson parses an empty array
    // into T.
    val json = getString(key) ?: "[]"
    val gson = Gson()
    val type = object : TypeToken<T>() {}.type
    // Resolve the reified type before handing it to Gson
    val resolvedType: Type = if (type is ParameterizedType && TypeUtils.shouldUseRawType(type)) {
        type.rawType
    } else {
        TypeUtils.normalizeType(type)
    }
    return gson.fromJson(json, resolvedType)
}
