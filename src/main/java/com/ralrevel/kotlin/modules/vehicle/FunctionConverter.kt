/*
 * Adapts a plain two-argument lambda into an ItemConverter by forwarding each convert call to it
 * unchanged.
 */
package com.ralrevel.kotlin.modules.vehicle

import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper

internal class FunctionConverter(
        private val action: (ViewHelper?, Any?) -> Unit
) : ItemConverter<Any?> {
    override fun convert(helper: ViewHelper?, item: Any?) {
        action(helper, item)
    }
}
