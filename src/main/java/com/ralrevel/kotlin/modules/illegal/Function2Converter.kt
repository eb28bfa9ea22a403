/*
 * Wraps a function of a ViewHelper and an item as an ItemConverter, discarding whatever the
 * function returns.
 */
package com.ralrevel.kotlin.modules.illegal

import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper

internal class Function2Converter(private val function: Function2<ViewHelper, Any, *>) : ItemConverter<Any> {
    override fun convert(helper: ViewHelper, item: Any) {
        function(helper, item)
    }
}
