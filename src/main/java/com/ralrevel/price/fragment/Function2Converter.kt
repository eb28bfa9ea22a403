package com.ralrevel.price.fragment

import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.adapterlibrary.interfaces.ItemConverter

/**
 * Adapter that bridges a Kotlin function to ItemConverter interface
 */
internal class Function2Converter(private val converter: (Holder, Any?) -> Unit) : ItemConverter<Any?> {
    override fun convert(holder: Holder, item: Any?) {
        // The item may be null and is forwarded unchecked; the lambda must handle that.
        converter(holder, item)
    }
}
