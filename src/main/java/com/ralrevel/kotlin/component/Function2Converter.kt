/*
 * Adapts a two-argument Kotlin lambda to the adapter library's ItemConverter, and the lambda's
 * return value is discarded.
 */
package com.ralrevel.kotlin.component

import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper

internal class Function2Converter(private val function: (ViewHelper, Any?) -> Any) : ItemConverter<Any?> {
    override fun convert(viewHelper: ViewHelper, item: Any?) {
        function.invoke(viewHelper, item)
    }
}
