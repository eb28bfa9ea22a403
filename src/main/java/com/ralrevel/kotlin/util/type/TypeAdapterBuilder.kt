/*
 * Builds a Gson TypeAdapter from a DSL block that must call both setReader and setWriter,
 * otherwise the constructor throws IllegalArgumentException; asTypeAdapter then delegates read and
 * write to the stored functions.
 */
package com.ralrevel.kotlin.util.type

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class TypeAdapterBuilder<T : Any, R : T>(init: TypeAdapterScope<T, R>.() -> Unit) : TypeAdapterScope<T, R> {
    override fun setReader(function: (JsonReader) -> R) {
        reader = function
    }

    override fun setWriter(function: (JsonWriter, T) -> Unit) {
        writer = function
    }

    /**
     * Declared before the init block so their null initializers run before init() assigns them,
     * not after.
     */
    private var reader: ((JsonReader) -> R?)? = null
    private var writer: ((JsonWriter, T) -> Unit)? = null

    init {
        init()
        if (reader == null || writer == null) {
            throw IllegalArgumentException("You must define both a read and a write function")
        }
    }

    fun asTypeAdapter(): TypeAdapter<T> {
        return object : TypeAdapter<T>() {
            override fun read(reader: JsonReader): R? = this@TypeAdapterBuilder.reader!!.invoke(reader)
            override fun write(writer: JsonWriter, value: T) = this@TypeAdapterBuilder.writer!!.invoke(writer, value)
        }
    }
}
