@file:JvmName("CommonKt")

package com.ralrevel.kotlin.util

import java.text.DecimalFormat

fun isEmptyStr(str: String?): Boolean {
    // The literal text "null" and whitespace-only strings also count as empty.
    return str.isNullOrBlank() || str == "null" || str == ""
}

fun isNotEmptyStr(str: String?): Boolean {
    return !isEmptyStr(str)
}

fun formatDouble(value: Double): String {
    val intValue = value.toInt()
    // Whole values drop the fraction: 3.0 gives "3" and 3.5 gives "3.5". Values outside the Int
    // range fall through to toString.
    return if (value != intValue.toDouble()) {
        value.toString()
    } else {
        intValue.toString()
    }
}

fun formatFloat(value: Float): String {
    val intValue = value.toInt()
    return if (value != intValue.toFloat()) {
        // Rounds to two decimals, so 2.567f gives "2.57" and 1.001f rounds to "1.00", which
        // becomes "1".
        var string = DecimalFormat("0.00").format(value)
        if (string.endsWith(".00")) {
            string = string.replace(".00", "")
        }
        if (string.endsWith(".0")) {
            string = string.replace(".0", "")
        }
        string
    } else {
        intValue.toString()
    }
}

/**
 * Only the chosen lambda runs, unlike pick, where both values are evaluated by the caller.
 */
inline fun <T> select(boolean: Boolean, isTrue: () -> T, isFalse: () -> T): T {
    return when (boolean) {
        true -> isTrue()
        else -> isFalse()
    }
}

inline fun runBranch(boolean: Boolean, isTrue: () -> Unit, isFalse: () -> Unit) {
    when (boolean) {
        true -> isTrue()
        else -> isFalse()
    }
}

fun <T> isCollectionEmpty(collection: Collection<T>?): Boolean {
    return collection.isNullOrEmpty()
}

/**
 * 将字符串转int，如果出错，返回默认值
 *
 * @receiver 字符串
 * @param default 默认值
 *
 * @return 结果
 */
fun String?.parseIntOrDefault(default: Int = 0): Int {
    // Null or unparseable input returns default. For example, "12a" gives 0.
    return this?.let {
        try {
            Integer.parseInt(it)
        } catch (e: Exception) {
            e.printStackTrace()
            default
        }
    } ?: default
}

/**
 * 将字符串转long，如果出错，返回0
 *
 * @param str 字符串
 *
 * @return 结果
 */
fun parseLongOrZero(str: String?): Long {
    // Null, overflowing or non-numeric input gives 0.
    return str?.let {
        try {
            java.lang.Long.parseLong(it)
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
    } ?: 0
}


inline fun <T> pick(boolean: Boolean, t1: T, t2: T) = when (boolean) {
    true -> t1
    else -> t2
}

fun negate(boolean: Boolean) = when (boolean) {
    true -> false
    else -> true
}

fun String?.toIntOrDefault(default: Int = 0): Int = parseIntOrDefault(default)

fun String?.toSafeInt(): Int = parseIntOrDefault()

fun String?.toLongOrZero(): Long = parseLongOrZero(this)

fun <T> Collection<T>?.isCollectionNotEmpty(): Boolean = !isCollectionEmpty(this)

fun <T> Boolean._3m(t1: T, t2: T): T = pick(this, t1, t2)

@JvmName("pickOn") fun <T> Boolean.pick(t1: T, t2: T): T = pick(this, t1, t2)

fun Boolean?.isFalse(): Boolean = this == false
