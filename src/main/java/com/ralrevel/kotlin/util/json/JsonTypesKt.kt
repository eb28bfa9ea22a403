package com.ralrevel.kotlin.util.json

import com.ralrevel.kotlin.util.type.TypeUtils
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

fun ParameterizedType.isWildcard() = TypeUtils.isWildcard(this)
@JvmName("isWildcardOf")
fun isWildcard(type: ParameterizedType) = TypeUtils.isWildcard(type)
fun Type.removeTypeWildcards() = TypeUtils.removeTypeWildcards(this)
@JvmName("removeTypeWildcardsOf")
fun removeTypeWildcards(type: Type) = TypeUtils.removeTypeWildcards(type)
