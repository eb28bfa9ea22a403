/*
 * Rx map function wrapping a response string in a BaseModel; PlatformCarFilterPresenter applies it
 * to the mix-count reply.
 */
package com.ralrevel.kotlin.modules.platformcar.filter

import com.peldevia.retrofit.BaseModel
import rx.functions.Func1

object BaseModelMapper4 : Func1<String, BaseModel> {
  override fun call(str: String?) = BaseModelMapper4.toBaseModel(str)

  fun toBaseModel(it: String?): BaseModel = BaseModel(it)
}
