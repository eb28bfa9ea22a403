/*
 * Adapts a lambda to ItemConverter: each convert call passes its helper and item to that lambda
 * unchanged.
 */
package com.ralrevel.kotlin.modules.dishonest

import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper

internal class DishonestHistoryConverter(private val invoker: (ViewHelper, Any?) -> Unit) : ItemConverter<Any?> {
    override fun convert(helper: ViewHelper, item: Any?) {
        invoker.invoke(helper, item)
    }
}
