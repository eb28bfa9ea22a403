/*
 * Adapts a three-argument lambda to PositionItemConverter, passing each item's position through so
 * the binder can vary by position.
 */
package com.ralrevel.kotlin.modules.pay

import com.peldevia.adapterlibrary.api.PositionItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper

internal class TripleArgConverter(private val function: (ViewHelper?, Any?, Int) -> Unit) : PositionItemConverter<Any> {
    override fun convert(helper: ViewHelper?, item: Any?, position: Int) {
        function(helper, item, position)
    }
}
