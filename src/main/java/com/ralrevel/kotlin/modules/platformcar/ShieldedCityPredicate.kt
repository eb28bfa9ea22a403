/*
 * Predicate over City that is true only when a fixed prefix followed by the city's name equals the
 * value of the TagInfo supplied at construction.
 */
package com.ralrevel.kotlin.modules.platformcar

import com.ralrevel.price.data.City
import com.ralrevel.price.data.TagInfo

class ShieldedCityPredicate(
  private val info: TagInfo
) : Function1<City, Boolean> {
  override fun invoke(p1: City) = this.isShielded(p1)

  fun isShielded(it: City): Boolean = "\u5c4f\u853d" + it.city_name == info.value
}
