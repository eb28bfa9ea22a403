/*
 * Adapts a two-argument lambda to ItemConverter<Any?>; each convert call hands the view helper and
 * item straight to the function.
 */
package com.ralrevel.kotlin.modules.selfsupport

import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper

private class Function2ItemConverter constructor(private val function: (viewHelper: ViewHelper, item: Any?) -> Unit) : ItemConverter<Any?> {

    override fun convert(viewHelper: ViewHelper, item: Any?) {
        function.invoke(viewHelper, item)
    }

}
