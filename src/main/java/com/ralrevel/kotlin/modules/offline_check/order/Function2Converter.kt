/*
 * Adapts a two-argument Kotlin function to the adapter library's ItemConverter, forwarding the
 * view helper and item unchanged for each conversion.
 */
package com.ralrevel.kotlin.modules.offline_check.order

import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper

internal class Function2Converter(private val callback: Function2<ViewHelper?, Any?, Unit>) :
        ItemConverter<Any> {
    override fun convert(helper: ViewHelper?, item: Any?) {
        callback.invoke(helper, item)
    }
}
