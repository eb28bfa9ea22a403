package com.ralrevel.kotlin.modules.selfsupport.list

import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper

// Adapts a lambda to the adapter's item converter
private class ListItemConverter(private val convertAction: (ViewHelper, Any?) -> Unit) : ItemConverter<Any?> {
    /**
     * Data passes through unchanged and may be null, so the lambda must handle null.
     */
    override fun convert(viewHelper: ViewHelper, data: Any?) {
        convertAction.invoke(viewHelper,data)
    }
}
