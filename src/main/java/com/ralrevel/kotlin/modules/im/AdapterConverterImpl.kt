/*
 * Function-backed ItemConverter: convert passes its view helper and item to the wrapped function
 * and drops its return value.
 */
package com.ralrevel.kotlin.modules.im

import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper

internal class AdapterConverterImpl(private val function: Function2<ViewHelper?, Any?, Any?>) :
    ItemConverter<Any?> {
    override fun convert(viewHelper: ViewHelper?, item: Any?) {
        function(viewHelper, item)
    }

}
