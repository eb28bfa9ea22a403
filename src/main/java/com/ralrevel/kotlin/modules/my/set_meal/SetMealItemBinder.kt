/*
 * Binds a remaining-package item into a cell: its count with a 次 suffix, and its name.
 */
package com.ralrevel.kotlin.modules.my.set_meal

import com.ralrevel.kotlin.data.SetMealItem
import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper
import com.peldevia.amoycar.R

object SetMealItemBinder : ItemConverter<Any> {

    override fun convert(c: ViewHelper, o: Any?) {
        // Precondition: the adapter's data must hold only SetMealItem elements.
        bind(c, o as SetMealItem)
    }

    fun bind(c: ViewHelper, item: SetMealItem) {
        c.setText(R.id.tv_count, "${item.count}次")
        c.setText(R.id.tv_name, item.name)
    }

}
