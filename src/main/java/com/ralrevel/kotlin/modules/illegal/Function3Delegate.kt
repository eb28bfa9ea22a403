/*
 * Forwards convert calls to a function of ViewHelper, item and position, behaving the same as
 * Function3Converter; any value the function returns is dropped.
 */
package com.ralrevel.kotlin.modules.illegal

import com.peldevia.adapterlibrary.api.PositionItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper
import kotlin.jvm.functions.Function3

internal class Function3Delegate(private val function: Function3<ViewHelper, Any, Int, *>) : PositionItemConverter<Any> {
    override fun convert(helper: ViewHelper, item: Any, position: Int) {
        function(helper, item, position)
    }
}
