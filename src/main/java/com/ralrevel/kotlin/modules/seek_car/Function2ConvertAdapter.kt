/*
 * Adapts a two-argument lambda to ItemConverter, so a row can be bound inline; convert forwards
 * the helper and the item to it unchanged.
 */
package com.ralrevel.kotlin.modules.seek_car

import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper

internal class Function2ConvertAdapter(private val function: (ViewHelper, Any?) -> Unit) :
        ItemConverter<Any?> {
    override fun convert(helper: ViewHelper, data: Any?) {
        function.invoke(helper, data)
    }

}
