/*
 * Predicate accepting a TagInfo whose type is exactly "series_name", for filtering tag lists by
 * kind.
 */
package com.ralrevel.kotlin.modules.platformcar

import com.ralrevel.price.data.TagInfo

object SeriesNameTagPredicate : Function1<TagInfo, Boolean> {
  override fun invoke(p1: TagInfo) = SeriesNameTagPredicate.isSeriesName(p1)

  fun isSeriesName(it: TagInfo): Boolean = it.type == "series_name"
}
