/*
 * Wraps a two-argument lambda as an ItemConverter, forwarding helper and item and discarding
 * whatever the lambda returns.
 */
package com.ralrevel.kotlin.modules.accident

import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper

internal class Function2ConvertAdapter(private val converter: (t: ViewHelper, item: Any?) -> Any) : ItemConverter<Any?> {


    override fun convert(helper: ViewHelper, item: Any?) {
        converter.invoke(helper, item)
    }
}
