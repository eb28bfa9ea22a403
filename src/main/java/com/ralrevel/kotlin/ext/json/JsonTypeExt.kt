package com.ralrevel.kotlin.ext.json

import com.ralrevel.kotlin.util.type.TypeUtils
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

fun ParameterizedType.hasWildcard() = TypeUtils.isWildcard(this)
@JvmName("hasWildcardOf")
fun hasWildcard(type: ParameterizedType) = TypeUtils.isWildcard(type)
fun Type.stripWildcards() = TypeUtils.removeTypeWildcards(this)
@JvmName("stripWildcardsOf")
fun stripWildcards(type: Type) = TypeUtils.removeTypeWildcards(type)
