/*
 * Wraps a Kotlin two-argument function as an ItemConverter, so each convert call forwards its
 * helper and item directly.
 */
package com.ralrevel.kotlin.modules.store

import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper

internal class Function2Converter(private val function: Function2<ViewHelper, Any?, Unit>) : ItemConverter<Any?> {
    override fun convert(helper: ViewHelper, item: Any?) {
        function.invoke(helper, item)
    }
}
