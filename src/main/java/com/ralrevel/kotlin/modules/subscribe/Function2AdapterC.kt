/*
 * Adapts a two-argument function into an ItemConverter by forwarding each view helper and item to
 * it and dropping its result.
 */
package com.ralrevel.kotlin.modules.subscribe

import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper

internal class Function2AdapterC(private val function: Function2<ViewHelper, Any?, Any?>) : ItemConverter<Any?> {

    override fun convert(viewHelper: ViewHelper, item: Any?) {
        function.invoke(viewHelper, item)
    }
}
