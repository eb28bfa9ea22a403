/*
 * Adapts a three-argument lambda to PositionItemConverter<Any?>, passing the view helper, the item
 * and its adapter position unchanged to the function on each convert call.
 */
package com.ralrevel.kotlin.modules.selfsupport

import com.peldevia.adapterlibrary.api.PositionItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper

private class Function3ItemConverter constructor(private val function: (viewHelper: ViewHelper, item: Any?, position: Int) -> Unit) : PositionItemConverter<Any?> {

    override fun convert(viewHelper: ViewHelper, item: Any?, position: Int) {
        function.invoke(viewHelper, item, position)
    }

}
