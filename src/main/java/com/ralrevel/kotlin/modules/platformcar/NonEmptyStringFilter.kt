package com.ralrevel.kotlin.modules.platformcar

import com.peldevia.amoycar.util.CommonUtil
import e.d.p

/**
 * Keeps a string only when CommonUtil.isEmpty returns false for it.
 */
object NonEmptyStringFilter : p<String, Boolean> {
  override fun call(str: String?) = NonEmptyStringFilter.isNotEmpty(str)

  fun isNotEmpty(it: String?): Boolean = !CommonUtil.isEmpty(it)
}
