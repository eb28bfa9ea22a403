/*
 * Adapts a two-argument lambda to ItemConverter, so each convert call forwards the view helper and
 * the item to it.
 */
package com.ralrevel.kotlin.modules.new_car_sale

import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper

class Function2Converter<T>(private val action: (ViewHelper, T) -> Unit) : ItemConverter<T> {
    override fun convert(helper: ViewHelper, item: T) {
        action(helper, item)
    }
}
