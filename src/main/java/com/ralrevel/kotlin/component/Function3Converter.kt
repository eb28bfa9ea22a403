/*
 * Wraps a lambda as a PositionItemConverter so it also receives the item's position; convert
 * forwards all three arguments and ignores the lambda's result.
 */
package com.ralrevel.kotlin.component

import com.peldevia.adapterlibrary.api.PositionItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper

internal class Function3Converter(private val function: (ViewHelper, Any?, Int) -> Any) : PositionItemConverter<Any?> {
    override fun convert(viewHelper: ViewHelper, item: Any?, position: Int) {
        function.invoke(viewHelper, item, position)
    }
}
