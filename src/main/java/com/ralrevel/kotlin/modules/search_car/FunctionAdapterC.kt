/*
 * ItemConverter backed by a lambda, which receives exactly the view helper and item, null
 * included, that convert gets.
 */
package com.ralrevel.kotlin.modules.search_car

import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper

internal class FunctionAdapterC(
    private val function: (ViewHelper, Any?) -> Unit
) : ItemConverter<Any> {

  override fun convert(viewHelper: ViewHelper, item: Any?) {
    function(viewHelper, item)
  }
}
