package com.ralrevel.kotlin.modules.stock

import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper
import com.peldevia.adapterlibrary.interfaces.Holder

/** Hands each list row (its holder and item) to the given binding function. */
class AdapterConverter<T>(private val bind: (Holder, T) -> Unit) : ItemConverter<T> {
    override fun convert(helper: ViewHelper, item: T) = bind(helper as Holder, item)
}
