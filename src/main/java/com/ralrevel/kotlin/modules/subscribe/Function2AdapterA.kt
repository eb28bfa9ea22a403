/*
 * Wraps a two-argument function as an ItemConverter: convert passes the view helper and item to it
 * and ignores the result.
 */
package com.ralrevel.kotlin.modules.subscribe

import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper

internal class Function2AdapterA(private val function: Function2<ViewHelper, Any?, Any?>) : ItemConverter<Any?> {

    override fun convert(viewHelper: ViewHelper, item: Any?) {
        function.invoke(viewHelper, item)
    }
}
