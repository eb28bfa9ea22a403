/*
 * Adapts a lambda taking a ViewHelper and an untyped item into an ItemConverter; convert only
 * delegates to it.
 */
package com.ralrevel.kotlin.modules.mix_plate

import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper

internal class Function2ItemConverter(
        private val function: (ViewHelper, Any?) -> Unit
) : ItemConverter<Any?> {
    override fun convert(holder: ViewHelper, item: Any?) = function(holder, item)
}
