/*
 * Adapts a ViewHelper extension lambda into an ItemConverter, so each item's binding can be
 * written inline.
 */
package com.ralrevel.kotlin.modules.my.myorder.mymakeprice

import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper

class ConvertFunctionAdapter(
    private val function: ViewHelper.(Any?) -> Unit
) : ItemConverter<Any> {
    override fun convert(t: ViewHelper, o: Any?) {
        t.function(o)
    }

}
