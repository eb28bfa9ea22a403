/*
 * Predicate accepting a TagInfo only when its type equals "modelName" exactly; a null type yields
 * false.
 */
package com.ralrevel.kotlin.modules.platformcar

import com.ralrevel.price.data.TagInfo

object ModelNameTagMatcher : Function1<TagInfo, Boolean> {
  override fun invoke(tagInfo: TagInfo) = ModelNameTagMatcher.isModelName(tagInfo)

  fun isModelName(it: TagInfo): Boolean = "modelName" == it.type
}
