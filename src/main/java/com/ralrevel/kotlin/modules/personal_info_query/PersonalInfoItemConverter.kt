/*
 * Adapts a caller-supplied lambda to `ItemConverter`, so list item binding can be passed inline
 * without writing a subclass.
 */
package com.ralrevel.kotlin.modules.personal_info_query

import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper

class PersonalInfoItemConverter(private val convertFunc: (ViewHelper, Any) -> Unit) : ItemConverter<Any> {
    override fun convert(holder: ViewHelper, item: Any) {
        convertFunc(holder, item)
    }
}
