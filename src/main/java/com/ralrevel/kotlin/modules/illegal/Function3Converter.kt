/*
 * Wraps a function of a ViewHelper, an item and its position as a PositionItemConverter; convert
 * forwards all three arguments and ignores the return value.
 */
package com.ralrevel.kotlin.modules.illegal

import com.peldevia.adapterlibrary.api.PositionItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper
import kotlin.jvm.functions.Function3

internal class Function3Converter(private val function: Function3<ViewHelper, Any, Int, *>) : PositionItemConverter<Any> {
    override fun convert(helper: ViewHelper, item: Any, position: Int) {
        function(helper, item, position)
    }
}
