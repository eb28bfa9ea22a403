/*
 * Adapts a two-argument lambda to ItemConverter, so an adapter can take a plain function as its
 * item binder.
 */
package com.ralrevel.kotlin.modules.pay

import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper

internal class DoubleArgConverter(private val function: (ViewHelper?, Any?) -> Unit) : ItemConverter<Any> {
    override fun convert(helper: ViewHelper?, item: Any?) {
        function(helper, item)
    }
}
