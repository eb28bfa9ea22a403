/*
 * Adapts a Kotlin lambda into the adapter library's ItemConverter, forwarding each bind call with
 * its helper and untyped item.
 */
package com.ralrevel.kotlin.modules.peer_circle

import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper

class ViewConverter(private val converter: (ViewHelper, Any) -> Unit) : ItemConverter<Any> {
    override fun convert(helper: ViewHelper, item: Any) {
        converter(helper, item)
    }
}
