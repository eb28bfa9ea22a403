/*
 * Adapts a three-argument function into a PositionItemConverter, forwarding the helper, the item
 * and its position to the function unchanged.
 */
package com.ralrevel.kotlin.modules.article

import com.peldevia.adapterlibrary.api.PositionItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper

private class Function3ItemConverter(private val function: Function3<ViewHelper, Any?, Int, Unit>) : PositionItemConverter<Any?> {
    override fun convert(helper: ViewHelper, item: Any?, position: Int) {
        function(helper, item, position)
    }
}
