package com.ralrevel.kotlin.modules.platformcar

import com.peldevia.retrofit.BaseModel
import rx.functions.Func1

/**
 * Wraps each raw response string in a BaseModel for ConfigResponseHandler; null is passed on unchecked.
 */
object BaseModelMapper : Func1<String, BaseModel> {
  override fun call(str: String?) = BaseModelMapper.toBaseModel(str)

  fun toBaseModel(it: String?): BaseModel = BaseModel(it)
}
