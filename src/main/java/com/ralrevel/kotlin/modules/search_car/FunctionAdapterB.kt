/*
 * Lets a plain lambda act as an ItemConverter: every convert call forwards its view helper and
 * possibly null item unchanged.
 */
package com.ralrevel.kotlin.modules.search_car

import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper

internal class FunctionAdapterB(
    private val function: (ViewHelper, Any?) -> Unit
) : ItemConverter<Any> {

  override fun convert(viewHelper: ViewHelper, item: Any?) {
    function(viewHelper, item)
  }
}
