package com.ralrevel.kotlin.modules.phone_info

import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper

// Adapts a Kotlin function to the adapter library's ItemConverter
internal class Function2ConverterTwo<T : ViewHelper?, R>(private val function:  (T, R) -> Unit) : ItemConverter<Any?> {

    /**
     * The casts are unchecked, so a wrong item type fails only inside function.
     */
    override fun convert(helper: ViewHelper?, item: Any?) {
        function.invoke(helper as T, item as R)
    }

}
