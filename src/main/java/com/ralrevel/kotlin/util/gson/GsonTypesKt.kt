package com.ralrevel.kotlin.util.gson

import com.ralrevel.kotlin.util.type.TypeUtils
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type


inline fun <reified T> typeToken(): Type = TypeUtils.typeOf<T>()

fun ParameterizedType.isWildcard() = TypeUtils.isWildcard(this)
@JvmName("isWildcardOf")
fun isWildcard(type: ParameterizedType) = TypeUtils.isWildcard(type)
fun ParameterizedType.hasWildcardArguments() = TypeUtils.isWildcard(this)
@JvmName("hasWildcardArgumentsOf")
fun hasWildcardArguments(type: ParameterizedType) = TypeUtils.isWildcard(type)
fun Type.removeTypeWildcards() = TypeUtils.removeTypeWildcards(this)
@JvmName("removeTypeWildcardsOf")
fun removeTypeWildcards(type: Type) = TypeUtils.removeTypeWildcards(type)
fun Type.withoutWildcards() = TypeUtils.removeTypeWildcards(this)
@JvmName("withoutWildcardsOf")
fun withoutWildcards(type: Type) = TypeUtils.removeTypeWildcards(type)
