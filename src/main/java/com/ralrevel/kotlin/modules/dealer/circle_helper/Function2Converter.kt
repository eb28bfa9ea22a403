/*
 * Adapts a two-argument Kotlin lambda to ItemConverter, passing the ViewHelper and the item
 * through unchanged.
 */
package com.ralrevel.kotlin.modules.dealer.circle_helper

import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper

internal class Function2Converter(private val function: Function2<ViewHelper, Any?, Unit>) : ItemConverter<Any?> {

    override fun convert(viewHelper: ViewHelper, `object`: Any?) {
        function(viewHelper, `object`)
    }
}
