/*
 * Wraps a two-argument function as an ItemConverter, passing every helper and item straight
 * through to it.
 */
package com.ralrevel.kotlin.modules.article

import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper

private class Function2ListConverter(private val function: Function2<ViewHelper, Any?, Unit>) : ItemConverter<Any?> {
    override fun convert(helper: ViewHelper, item: Any?) {
        function(helper, item)
    }
}
