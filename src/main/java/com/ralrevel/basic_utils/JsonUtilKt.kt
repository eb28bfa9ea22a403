/*
 * Provides Kotlin extension wrappers around JsonUtils and its shared gson instance for serializing
 * objects and reading JSON strings. The parsing helpers return null for input that
 * JsonUtils.isNotBlank rejects, and they catch any exception so malformed JSON also yields null
 * instead of throwing.
 */
package com.ralrevel.basic_utils

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

fun Any.toJsonString():String? = JsonUtils.toJson2(this)

fun Any.toJsonObj():JsonObject? = JsonUtils.parseJsonObject(this.toJsonString())

fun String?.jsonEquals(other:String?):Boolean {
    val a = toJsonElement(this)
    val b = toJsonElement(other)
    // If either side does not parse, the strings are compared as plain text. Otherwise the parsed
    // trees are compared, so {"a":1,"b":2} equals { "b": 2, "a": 1 }.
    return if (a == null || b == null) this == other else a == b
}

private fun toJsonElement(s: String?): JsonElement? = try {
    if (JsonUtils.isNotBlank(s)) JsonUtils.gson.fromJson(s, JsonElement::class.java) else null
} catch (e: Exception) {
    null
}

fun String?.getIntValue(key:String?):Int? = JsonUtils.getInt(this, key)

fun String?.getBooleanValue(key:String?): Boolean? = JsonUtils.getBoolean(this, key)

fun String?.getStringValue(key: String?):String? = JsonUtils.getString(this, key)

fun String?.getDoubleValue(key: String?):Double? = JsonUtils.getDouble(this, key)

/**
 * reified makes T::class.java available at the call site, which is why this function is inline.
 */
inline fun <reified T> String?.fromJson2():T?{
    return try {
        if (JsonUtils.isNotBlank(this)) {
            val gson = JsonUtils.gson
            gson.fromJson(this, T::class.java)
        } else {
            null
        }
    } catch (e:Exception){
        null
    }
}

fun<T> String?.fromJsonList():Collection<T>?{
    val type = object : TypeToken<Collection<T>>() {}.type
    return try {
        if (JsonUtils.isNotBlank(this)) JsonUtils.gson.fromJson(this, type) else null
    } catch (e:Exception){
        null
    }
}

fun<K,V> String?.fromJsonMap():Map<K, V>?{
    val type = object : TypeToken<Map<K, V>>() {}.type
    return try {
        if (JsonUtils.isNotBlank(this)) JsonUtils.gson.fromJson(this, type) else null
    } catch (e:Exception){
        null
    }
}

fun<T> String?.fromJsonListAt(key: String?):Collection<T>?{
    val type = object : TypeToken<Collection<T>>() {}.type
    return try {
        if (JsonUtils
                .isNotBlank(this) && JsonUtils.isNotBlank(key)
        ) {
            // A missing key makes getAsJsonArray return null and the result null. A key holding a
            // non-array value throws, and the catch turns that into null.
            JsonUtils.parseJsonObject(this)?.getAsJsonArray(key)?.let { it ->
                JsonUtils.gson.fromJson(it, type)
            }
        } else {
            null
        }
    } catch (e:Exception){
        null
    }
}
