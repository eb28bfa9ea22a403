/*
 * Adapts a three-argument lambda to PositionItemConverter, so each convert call forwards the view
 * helper, the item and its position to it.
 */
package com.ralrevel.kotlin.modules.new_car_sale

import com.peldevia.adapterlibrary.api.PositionItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper

/**
 * 方法转换
 */
class Function3Converter<T>(private val action: (ViewHelper, T, Int) -> Unit) : PositionItemConverter<T> {
    override fun convert(helper: ViewHelper, item: T, position: Int) {
        action(helper, item, position)
    }
}
