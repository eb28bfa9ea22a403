/*
 * Adapts a two-argument Kotlin function into an ItemConverter, so each convert call simply
 * forwards the helper and the item to that function.
 */
package com.ralrevel.price.activity

import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper
import kotlin.jvm.functions.Function2

internal class ConvertFunctionAdapter(private val function: Function2<ViewHelper, Any, Unit>) : ItemConverter<Any> {

    override fun convert(helper: ViewHelper, o: Any) {
        function.invoke(helper, o)
    }
}
