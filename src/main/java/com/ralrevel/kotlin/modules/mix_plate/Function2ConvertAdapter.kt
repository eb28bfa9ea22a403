/*
 * Wraps a two-argument lambda as an ItemConverter, forwarding each convert call's holder and item
 * to it unchanged.
 */
package com.ralrevel.kotlin.modules.mix_plate

import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper

internal class Function2ConvertAdapter(
        private val function: (ViewHelper, Any?) -> Unit
) : ItemConverter<Any?> {
    override fun convert(holder: ViewHelper, item: Any?) = function(holder, item)
}
