/*
 * Wraps a three-argument function as a PositionItemConverter, so each convert call forwards
 * holder, item and position to it.
 */
package com.ralrevel.kotlin.modules.offline_check

import com.peldevia.adapterlibrary.api.PositionItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper

internal class FunctionConverter(private val function: Function3<ViewHelper, Any?, Int, Any>) : PositionItemConverter<Any> {

    override fun convert(holder: ViewHelper, t: Any?, position: Int) {
        function(holder, t, position)
    }
}
