package com.ralrevel.kotlin.ext.gson

import com.google.gson.Gson
import com.ralrevel.kotlin.util.type.TypeUtils
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

object GsonExt {
    fun isWildcard(type: ParameterizedType) = TypeUtils.isWildcard(type)
    fun removeTypeWildcards(type: Type) = TypeUtils.removeTypeWildcards(type)
}


inline fun <reified T> Gson.fromJson(json: String?): T = fromJson(json, TypeUtils.typeOf<T>())

fun ParameterizedType.isWildcard() = TypeUtils.isWildcard(this)
@JvmName("isWildcardOf")
fun isWildcard(type: ParameterizedType) = TypeUtils.isWildcard(type)
fun ParameterizedType.isWildcardType() = TypeUtils.isWildcard(this)
@JvmName("isWildcardTypeOf")
fun isWildcardType(type: ParameterizedType) = TypeUtils.isWildcard(type)
fun Type.stripWildcards() = TypeUtils.removeTypeWildcards(this)
@JvmName("stripWildcardsOf")
fun stripWildcards(type: Type) = TypeUtils.removeTypeWildcards(type)
