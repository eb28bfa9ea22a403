package com.ralrevel.kotlin.extension.gson

import com.ralrevel.kotlin.util.type.TypeUtils
import java.lang.reflect.Type

inline fun <reified T> typeToken(): Type = TypeUtils.typeOf<T>()
