package com.peldevia.utillibrary.json

import android.content.Context
import com.google.gson.reflect.TypeToken

// Extension forms of JsonUtils, called on the JSON text (or on the object to write).

fun String?.getString2(key: String): String? = JsonUtils.getString(this, key)

@JvmName("string2Of")
fun getString2(json: String?, key: String): String? = JsonUtils.getString(json, key)

fun String?.string2(key: String): String? = JsonUtils.getString(this, key)

fun String?.getStr(key: String): String? = JsonUtils.getString(this, key)

fun String?.jsonString(key: String): String? = JsonUtils.getString(this, key)

fun String?.getJsonString(key: String): String? = JsonUtils.getString(this, key)

@JvmName("jsonStringOf")
fun getJsonString(json: String?, key: String): String? = JsonUtils.getString(json, key)

fun String?.getInt2(key: String): Int = JsonUtils.getInt2(this, key)

fun String?.jsonBoolean(key: String): Boolean = JsonUtils.getBoolean(this, key)

fun String?.getJsonBoolean(key: String): Boolean = JsonUtils.getBoolean(this, key)

fun Any?.toJson3(): String? = JsonUtils.toJson(this)

fun Any?.toJsonString(): String? = JsonUtils.toJson(this)

inline fun <reified T> String?.fromJson(): T? = JsonUtils.fromJson(this, object : TypeToken<T>() {})

fun getScreenWidth(context: Context): Int = ScreenUtils.getScreenWidth(context)
