/*
 * Wraps a two-argument Kotlin function as an ItemConverter<Any>, passing each convert call's
 * helper and item straight through.
 */
package com.ralrevel.kotlin.modules.auction.deposit

import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper

/**
 * Adapts a Kotlin function to [ItemConverter].
 */
internal class Function2Converter(private val function: (holder: ViewHelper, o: Any?) -> Unit) : ItemConverter<Any> {
    override fun convert(helper: ViewHelper, item: Any?) {
        function(helper, item)
    }
}
