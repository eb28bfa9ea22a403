/*
 * Wraps a plain Kotlin function as an ItemConverter, passing each convert call's helper and bean
 * to it unchanged.
 */
package com.ralrevel.kotlin.modules.vin

import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper

internal class FunctionConverter(private val function: (ViewHelper?, Any?) -> Unit) : ItemConverter<Any?> {

    override fun convert(helper: ViewHelper?, bean: Any?) {
        function(helper, bean)
    }
}
