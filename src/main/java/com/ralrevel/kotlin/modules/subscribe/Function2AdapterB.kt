/*
 * Lets a two-argument function act as an ItemConverter: convert hands it the view helper and item
 * and discards what it returns.
 */
package com.ralrevel.kotlin.modules.subscribe

import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper

internal class Function2AdapterB(private val function: Function2<ViewHelper, Any?, Any?>) : ItemConverter<Any?> {

    override fun convert(viewHelper: ViewHelper, item: Any?) {
        function.invoke(viewHelper, item)
    }
}
