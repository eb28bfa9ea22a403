/*
 * Adapts a plain lambda to ItemConverter, forwarding each convert call and discarding the lambda's
 * return value.
 */
package com.ralrevel.commonepc.epc

import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper

internal class FunctionConverter(private val converter: (ViewHelper, data: Any?) -> Any?) : ItemConverter<Any?> {

    override fun convert(helper: ViewHelper, data: Any?) {
        converter.invoke(helper, data)
    }
}
