/*
 * Does the same forwarding as Function2ConvertAdapter: an ItemConverter whose convert passes each
 * helper and item straight to the wrapped lambda.
 */
package com.ralrevel.kotlin.modules.seek_car

import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper

internal class Function2ConvertAdapterCopy(private val function: (ViewHelper, Any?) -> Unit) :
        ItemConverter<Any?> {
    override fun convert(helper: ViewHelper, data: Any?) {
        function.invoke(helper, data)
    }

}
