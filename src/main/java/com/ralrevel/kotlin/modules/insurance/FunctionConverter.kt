/*
 * Adapts a lambda to ItemConverter: each convert call forwards the view helper and item to it,
 * ignoring its result.
 */
package com.ralrevel.kotlin.modules.insurance

import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper

internal class FunctionConverter(private val action: (ViewHelper, Any?) -> Any) : ItemConverter<Any?> {
    override fun convert(viewHelper: ViewHelper, item: Any?) {
        action(viewHelper, item)
    }
}
