/*
 * Adapts a lambda to ItemConverter, delegating each item's binding to the callback and discarding
 * its result.
 */
package com.ralrevel.kotlin.modules.taobao

import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper

class ViewConverter2(private val callback: (ViewHelper, Any) -> Any) : ItemConverter<Any> {
    override fun convert(viewHelper: ViewHelper, item: Any) {
        callback(viewHelper, item)
    }
}
