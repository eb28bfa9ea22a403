/*
 * Wraps a three-argument function as a PositionItemConverter, forwarding the view helper, item and
 * position on each convert call and ignoring the result.
 */
package com.ralrevel.kotlin.modules.im

import com.peldevia.adapterlibrary.api.PositionItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper

internal class FunctionConverter3(private val function: Function3<ViewHelper?, Any?, Int, Any?>) :
    PositionItemConverter<Any?> {
    override fun convert(viewHelper: ViewHelper?, item: Any?, position: Int) {
        function(viewHelper, item, position)
    }
}
