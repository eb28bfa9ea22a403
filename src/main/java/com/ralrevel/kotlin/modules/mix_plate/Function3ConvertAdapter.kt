/*
 * Adapts a lambda into a PositionItemConverter, so the adapter's convert calls reach it with the
 * holder, the item and the row position.
 */
package com.ralrevel.kotlin.modules.mix_plate

import com.peldevia.adapterlibrary.api.PositionItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper

internal class Function3ConvertAdapter(
        private val function: (ViewHelper, Any?, Int) -> Unit
) : PositionItemConverter<Any?> {
    override fun convert(holder: ViewHelper, item: Any?, position: Int) = function(holder, item, position)
}
