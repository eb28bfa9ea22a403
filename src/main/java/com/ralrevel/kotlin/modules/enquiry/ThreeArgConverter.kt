/*
 * Adapts a (ViewHelper?, Any?, Int) lambda to the adapter library's PositionItemConverter, passing
 * helper, item and position straight through.
 */
package com.ralrevel.kotlin.modules.enquiry

import com.peldevia.adapterlibrary.api.PositionItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper

class ThreeArgConverter(private val function: (ViewHelper?, Any?, Int) -> Unit) :
    PositionItemConverter<Any> {
    override fun convert(helper: ViewHelper?, item: Any?, position: Int) =
        function.invoke(helper, item, position)
}
