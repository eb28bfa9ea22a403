/*
 * Adapts a Kotlin function to ItemConverter, so a lambda can bind each list item with the view
 * helper.
 */
package com.ralrevel.kotlin.modules.my.mycar.mysellhelp

import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper

internal class Function2Converter(private val function: (viewHelper: ViewHelper, t: Any) -> Unit) : ItemConverter<Any> {
    override fun convert(viewHelper: ViewHelper, t: Any) {
        function.invoke(viewHelper, t)
    }
}
