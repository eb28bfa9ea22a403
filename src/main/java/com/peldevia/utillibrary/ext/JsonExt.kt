package com.peldevia.utillibrary.ext

import com.peldevia.utillibrary.json.JsonUtils

// Extension forms of com.peldevia.utillibrary.json.JsonUtils, called on the JSON text.

fun String?.getBoolean(key: String): Boolean = JsonUtils.getBoolean(this, key)

fun String?.getString2(key: String): String? = JsonUtils.getString(this, key)

fun String?.jsonString(key: String): String? = JsonUtils.getString(this, key)

fun String?.jsonInt(key: String): Int = JsonUtils.getInt(this, key)

fun Any?.toJson3(): String? = JsonUtils.toJson(this)
