/*
 * Adapts a two-argument lambda to ItemConverter, forwarding helper and item to it unchanged.
 */
package com.ralrevel.kotlin.modules.enquiry

import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper

class TwoArgConverter(private val function: (ViewHelper?, Any?) -> Unit) : ItemConverter<Any> {
    override fun convert(helper: ViewHelper?, item: Any?) = function.invoke(helper, item)
}
