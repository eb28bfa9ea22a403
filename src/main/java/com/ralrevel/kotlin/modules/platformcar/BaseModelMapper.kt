package com.ralrevel.kotlin.modules.platformcar

import com.peldevia.retrofit.BaseModel
import e.d.p

/**
 * Wraps each raw response string in a BaseModel for ConfigResponseHandler.
 */
object BaseModelMapper : p<String, BaseModel> {
  override fun call(it: String): BaseModel = toBaseModel(it)

  fun toBaseModel(it: String) = BaseModel(it)
}
