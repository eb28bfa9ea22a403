/*
 * Bundles a value, its Type and a serialization context that forwards to Gson's
 * JsonSerializationContext.
 */
package com.ralrevel.kotlin.util.type

import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.reflect.TypeToken
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

data class SerializerArg<T> (
        val src: T, val type: Type, val context: SerializationContext
) {
    class SerializationContext(val gsonContext: JsonSerializationContext) : JsonSerializationContext {
        inline fun <reified T : Any> serializeTyped(src: T) : JsonElement{
            // The anonymous TypeToken subclass captures the reified T, including type arguments; a
            // parameterized type accepted by TypeUtils.isSimpleParameterized is reduced to its raw
            // class, and any other goes through TypeUtils.toRawType.
            val token = object : TypeToken<T>() {}.type
            val type: Type = if ( token is ParameterizedType && TypeUtils.isSimpleParameterized(token)) {
                token.rawType
            } else {
                TypeUtils.toRawType(token)
            }
            return gsonContext.serialize(src, type)
        }

        override fun serialize(src: Any?): JsonElement {
            return gsonContext.serialize(src)
        }

        override fun serialize(src: Any?, typeOfSrc: Type): JsonElement {
            return gsonContext.serialize(src, typeOfSrc)
        }
    }
}
