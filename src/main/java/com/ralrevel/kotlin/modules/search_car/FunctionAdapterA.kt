/*
 * Adapts a Kotlin lambda to the adapter library's ItemConverter, passing each view helper and
 * item, including a null item, straight through.
 */
package com.ralrevel.kotlin.modules.search_car

import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper

internal class FunctionAdapterA(
    private val function: (ViewHelper, Any?) -> Unit
) : ItemConverter<Any> {

  override fun convert(viewHelper: ViewHelper, item: Any?) {
    function(viewHelper, item)
  }
}
