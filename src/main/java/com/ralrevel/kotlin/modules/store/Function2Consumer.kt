/*
 * Adapts a Kotlin two-argument function to ItemConverter, passing each convert call's helper and
 * item to it unchanged.
 */
package com.ralrevel.kotlin.modules.store

import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper

internal class Function2Consumer(private val function: Function2<ViewHelper, Any?, Unit>) : ItemConverter<Any?> {
    override fun convert(helper: ViewHelper, item: Any?) {
        function.invoke(helper, item)
    }

}
