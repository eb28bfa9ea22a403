package com.ralrevel.kotlin.ext

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.ralrevel.price.util.SharedUtil
import java.math.BigDecimal

fun Any?.notNull(): Boolean = this != null

fun Any?.isNull(): Boolean = this == null

@JvmName("isNullOf")
fun isNull(value: Any?): Boolean = value == null

fun isNotNull(value: Any?): Boolean = value != null

fun String?.notNullOrEmpty(): Boolean = !isNullOrEmpty()

/** Null, or an empty text, collection or map. */
fun Any?.isEmptyOrNull(): Boolean = when (this) {
    null -> true
    is CharSequence -> isEmpty()
    is Collection<*> -> isEmpty()
    is Map<*, *> -> isEmpty()
    else -> false
}

/** Null, or the text "null" a server sends for a missing value. */
fun Any?.isNullValue(): Boolean = this == null || this == "null"

fun Any?.toDecimal(): BigDecimal = this?.toString()?.toBigDecimalOrNull() ?: BigDecimal.ZERO

inline fun Any?.ignore() {}

fun Context.put(key: String, value: String?) = SharedUtil.putString(this, key, value)

object StringExt {
    @JvmStatic fun isEmpty(str: String?): Boolean = str.isNullOrEmpty()
}

object PhoneExt {
    @JvmStatic fun callPhone(context: Context, tel: String?) {
        context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel.orEmpty())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
