/*
 * Wraps a two-argument function as an ItemConverter: convert hands the view helper and item to it
 * and drops its result.
 */
package com.ralrevel.kotlin.modules.my.collect

import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper

internal class Function2Adapter constructor(private val function: Function2<ViewHelper?, Any?, Any>) : ItemConverter<Any> {
    override fun convert(viewHelper: ViewHelper?, any: Any?) {
        function.invoke(viewHelper, any)
    }
}
