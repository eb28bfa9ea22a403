/*
 * Wraps a three-argument lambda as a PositionItemConverter, forwarding helper, item and position
 * unchanged and discarding the lambda's return value.
 */
package com.ralrevel.kotlin.modules.accident

import com.peldevia.adapterlibrary.api.PositionItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper

internal class Function3ConvertAdapter(private val converter: (t: ViewHelper, item: Any?, position: Int) -> Any) :
    PositionItemConverter<Any?> {
    override fun convert(helper: ViewHelper, item: Any?, position: Int) {
        converter.invoke(helper, item, position)
    }
}
