/*
 * Adapts a lambda to ItemConverter by passing each convert call's holder and item straight to it.
 */
package com.ralrevel.kotlin.modules.job_log

import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper

internal class CallbackItemConverter(private val callback: (ViewHelper, Any) -> Unit) : ItemConverter<Any> {
    override fun convert(holder: ViewHelper, data: Any) {
        callback(holder, data)
    }
}
