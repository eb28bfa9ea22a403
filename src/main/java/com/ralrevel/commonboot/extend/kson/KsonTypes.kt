package com.ralrevel.commonboot.extend.kson

import com.google.gson.Gson
import com.ralrevel.kotlin.util.type.TypeUtils
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type


inline fun <reified T> typeToken(): Type = TypeUtils.typeOf<T>()

inline fun <reified T> Gson.fromJson(json: String?): T = fromJson(json, typeToken<T>())

fun ParameterizedType.isWildcard() = TypeUtils.isWildcard(this)
@JvmName("isWildcardOf")
fun isWildcard(type: ParameterizedType) = TypeUtils.isWildcard(type)
fun Type.removeTypeWildcards() = TypeUtils.removeTypeWildcards(this)
@JvmName("removeTypeWildcardsOf")
fun removeTypeWildcards(type: Type) = TypeUtils.removeTypeWildcards(type)
@get:JvmName("isWildcardProperty")
val ParameterizedType.isWildcard: Boolean get() = TypeUtils.isWildcard(this)
