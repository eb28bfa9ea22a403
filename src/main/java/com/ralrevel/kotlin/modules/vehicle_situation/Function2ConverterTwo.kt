/*
 * Wraps a two-argument function as an ItemConverter; each convert call forwards the helper and
 * item to it, and its return value is discarded.
 */
package com.ralrevel.kotlin.modules.vehicle_situation

import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper

internal class Function2ConverterTwo(private val function: (ViewHelper, Any?) -> Any?) : ItemConverter<Any?> {
    override fun convert(helper: ViewHelper, item: Any?) {
        function(helper, item)
    }
}
