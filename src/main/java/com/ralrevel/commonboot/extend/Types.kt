/*
 * Extension helpers for blank or "null" string checks, price text that drops a zero fraction, a
 * Boolean not operator and an unchecked cast.
 */
package com.ralrevel.commonboot.extend

import java.text.DecimalFormat

fun String?.isNull(): Boolean {
    // The literal text "null" also counts as empty, alongside null and blank strings.
    return this.isNullOrBlank() || this == "null" || this == ""
}

fun String?.notNull(): Boolean {
    return !this.isNull()
}

fun Double.getPrice(): String {
    val i: Int = this.toInt()

    // For example, 3.0 prints "3" and 3.25 prints "3.25".
    return if (this != i.toDouble()) {
        this.toString()
    } else {
        i.toString()
    }
}

fun Float.getPrice(): String {
    var i: Int = this.toInt()

    return if (this != i.toFloat()) {
        // For example, 1.999f formats to "2.00", and the ".00" suffix is then stripped to give
        // "2".
        var result = DecimalFormat("0.00").format(this);
        if (result.endsWith(".00")) {
            result = result.replace(".00", "")
        }
        if (result.endsWith(".0")) {
            result = result.replace(".0", "")
        }
        return result;
    } else {
        i.toString()
    }

}

@Suppress("NOTHING_TO_INLINE")
inline operator fun Boolean.not(): Boolean {
    return !this
}

@Suppress("NOTHING_TO_INLINE", "UNCHECKED_CAST")
inline fun <T> Any.to(): T {
    return this as T
}
