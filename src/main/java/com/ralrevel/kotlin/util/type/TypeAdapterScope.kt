/*
 * Receiver for the builder block: the reader yields R, the writer accepts any T.
 */
package com.ralrevel.kotlin.util.type

import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

interface TypeAdapterScope<T, R : T> {
    fun setReader(function: (JsonReader) -> R)
    fun setWriter(function: (JsonWriter, T) -> Unit)
}
