/*
 * Lenient parsers that turn bad or null input into a fallback value instead of throwing, plus a
 * check for null or "null" strings and a query-parameter appender.
 */
@file:JvmName("ValueUtils")

package com.ralrevel.basic_utils

import android.graphics.Color
import androidx.annotation.ColorInt
import java.util.Locale

fun parseInt(s: String?, default: Int = 0): Int {
    return if (null != s) {
        try {
            // Leading or trailing spaces are not trimmed, so " 5" fails and yields default.
            Integer.parseInt(s)
        } catch (e: Exception) {
            e.printStackTrace()
            default
        }
    } else {
        default
    }
}


fun parseFloat(s: String?, default: Float = 0f): Float {
    return if (null != s) {
        try {
            java.lang.Float.parseFloat(s)
        } catch (e: Exception) {
            e.printStackTrace()
            default
        }
    } else {
        default
    }
}
/**
 * 是否是 null、空白串或 "null"(忽略大小写)
 */
fun isNullString(string: String?): Boolean {
    return string.isNullOrBlank() || string.lowercase(Locale.getDefault()) == "null"
}


fun String.addUrlParam(key: String, value: String): String {
    // Appends with & once any ? exists, e.g. "a?x=1" → "a?x=1&k=v"; key and value are not
    // URL-encoded.
    return if (this.contains("?")) {
        "$this&$key=$value"
    } else {
        "$this?$key=$value"
    }
}

/**
 * 解析颜色字符串避免显示异常时崩溃
 */
@ColorInt
fun parseColor(string: String?): Int {
    return if (string != null) {
        try {
            Color.parseColor(string)
        } catch (e: Exception) {
            e.printStackTrace()
            // Failure yields 0, a fully transparent color.
            0
        }
    } else {
        0
    }
}
