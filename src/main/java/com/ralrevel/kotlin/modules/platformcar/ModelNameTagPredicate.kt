/*
 * Predicate accepting a TagInfo only when its type is exactly the case-sensitive string
 * "modelName".
 */
package com.ralrevel.kotlin.modules.platformcar

import com.ralrevel.price.data.TagInfo

object ModelNameTagPredicate : Function1<TagInfo, Boolean> {
  override fun invoke(p1: TagInfo) = ModelNameTagPredicate.isModelName(p1)

  fun isModelName(it: TagInfo): Boolean = it.type == "modelName"
}
