/*
 * Adapts a Kotlin lambda to `ItemConverter`: `convert` passes the holder and item straight to it
 * and ignores the lambda's return value.
 */
package com.ralrevel.kotlin.modules.main

import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper

internal class FunctionConverter(private val function: (ViewHelper, Any?) -> Any) : ItemConverter<Any?> {
    override fun convert(holder: ViewHelper, t: Any?) {
        function(holder, t)
    }
}
