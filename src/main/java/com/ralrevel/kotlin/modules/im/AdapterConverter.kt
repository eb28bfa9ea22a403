/*
 * Wraps a two-argument function as an ItemConverter, so each convert call hands the view helper
 * and item to it.
 */
package com.ralrevel.kotlin.modules.im

import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper

internal class AdapterConverter(private val function: Function2<ViewHelper?, Any?, Any?>) :
    ItemConverter<Any?> {
    override fun convert(viewHelper: ViewHelper?, item: Any?) {
        function(viewHelper, item)
    }
}
