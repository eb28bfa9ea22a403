/*
 * Adapts a Kotlin function of (ViewHelper?, Any?) to the adapter library's ItemConverter,
 * forwarding every convert call unchanged.
 */
package com.ralrevel.kotlin.modules.platformcar.filter

import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper

class Function2ItemConverter(
  private val function: (ViewHelper?, Any?) -> Unit
) : ItemConverter<Any?> {
  override fun convert(vh: ViewHelper?, item: Any?) = function.invoke(vh , item)
}
