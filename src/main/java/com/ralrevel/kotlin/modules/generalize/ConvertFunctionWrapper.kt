/*
 * Adapts a two-argument function into an ItemConverter, forwarding each convert call's view helper
 * and item unchanged.
 */
package com.ralrevel.kotlin.modules.generalize

import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper

private class ConvertFunctionWrapper(private val convertFunction: (ViewHelper, Any?) -> Unit) : ItemConverter<Any?> {
    override fun convert(viewHelper: ViewHelper, `object`: Any?) {
        convertFunction.invoke(viewHelper, `object`)
    }

}
