/*
 * Adapts a Kotlin lambda to the adapter library's ItemConverter, passing each helper and nullable
 * item straight to the lambda.
 */
package com.ralrevel.kotlin.modules.generalize.my

import com.peldevia.adapterlibrary.api.ViewHelper

internal class ItemConverter(private val convertFunction: (ViewHelper, Any?) -> Unit) : com.peldevia.adapterlibrary.api.ItemConverter<Any?> {
    override fun convert(helper: ViewHelper, item: Any?) {
        convertFunction(helper, item)
    }
}
