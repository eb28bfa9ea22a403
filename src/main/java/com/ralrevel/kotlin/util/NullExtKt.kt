@file:JvmName("NullExtKt")

package com.ralrevel.kotlin.util

/** Receiver forms of isNull / isNotNull / isEmptyStr / isNotEmptyStr, as the callers write them. */
fun Any?.isNull(): Boolean = isNull(this)

fun Any?.isNotNull(): Boolean = isNotNull(this)

fun String?.isEmptyStr(): Boolean = isEmptyStr(this)

fun String?.isNotEmptyStr(): Boolean = isNotEmptyStr(this)

@get:JvmName("isNullProperty")
val Any?.isNull: Boolean get() = isNull(this)

@get:JvmName("isNotNullProperty")
val Any?.isNotNull: Boolean get() = isNotNull(this)
