/*
 * Rx filter that passes a string only when CommonUtil.isEmpty reports it as not empty.
 */
package com.ralrevel.kotlin.modules.platformcar

import com.peldevia.amoycar.util.CommonUtil
import rx.functions.Func1

object NonEmptyStringFilter : Func1<String, Boolean> {
  override fun call(str: String?) = NonEmptyStringFilter.isNotEmpty(str)

  fun isNotEmpty(it: String?): Boolean = !CommonUtil.isEmpty(it)
}
