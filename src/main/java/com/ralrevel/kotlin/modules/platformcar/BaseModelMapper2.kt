/*
 * Wraps a response string, possibly null, in a BaseModel so it can serve as an Rx map function.
 */
package com.ralrevel.kotlin.modules.platformcar

import com.peldevia.retrofit.BaseModel
import rx.functions.Func1

object BaseModelMapper2 : Func1<String, BaseModel> {
  override fun call(str: String?) = BaseModelMapper2.toBaseModel(str)

  fun toBaseModel(it: String?): BaseModel = BaseModel(it)
}
