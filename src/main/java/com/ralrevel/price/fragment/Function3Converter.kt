package com.ralrevel.price.fragment

import com.peldevia.adapterlibrary.api.ViewHelper
import com.peldevia.adapterlibrary.api.PositionItemConverter

/**
 * Adapter that bridges a Kotlin function to PositionItemConverter interface
 */
internal class Function3Converter(private val converter: (ViewHelper, Any?, Int) -> Unit) : PositionItemConverter<Any?> {
    override fun convert(holder: ViewHelper, item: Any?, position: Int) {
        // Forwards the item, possibly null, and its position unchanged to the wrapped function.
        converter(holder, item, position)
    }
}
