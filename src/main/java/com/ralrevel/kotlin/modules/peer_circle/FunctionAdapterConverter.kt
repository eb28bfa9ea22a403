/*
 * Adapts a three-argument lambda to the position-aware item converter interface, calling it on
 * each convert and discarding whatever it returns.
 */
package com.ralrevel.kotlin.modules.peer_circle

import com.peldevia.adapterlibrary.api.PositionItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper

internal class FunctionAdapterConverter(private val function: (viewHelper: ViewHelper, item: Any, position: Int) -> Any?) :
    PositionItemConverter<Any> {
    override fun convert(viewHelper: ViewHelper, item: Any, position: Int) {
        function.invoke(viewHelper, item, position)
    }

}
