/*
 * Lets a two-argument Kotlin lambda serve as an ItemConverter: convert passes helper and item
 * straight to it and discards whatever it returns.
 */
package com.ralrevel.kotlin.modules.personal_car

import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper

// Adapts a Kotlin function to ItemConverter
internal class FunctionConverterA(private val function: (ViewHelper?, Any?) -> Any) : ItemConverter<Any?> {
    override fun convert(helper: ViewHelper?, item: Any?) {
        function(helper,item)
    }
}
