/*
 * Adapts a Kotlin lambda to the ItemConverter interface by passing each convert call's holder and
 * item straight to the lambda.
 */
package com.ralrevel.kotlin.modules.article

import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper

class ConvertAdapter(private val function: (holder: ViewHelper, any: Any) -> Unit) : ItemConverter<Any> {
    override fun convert(holder: ViewHelper, item: Any) {
        function.invoke(holder, item)

    }
}
