/*
 * Wraps each raw JSON string from an Rx stream in a BaseModel, for use with map.
 */
package com.ralrevel.kotlin.modules.insurance

import com.peldevia.retrofit.BaseModel
import rx.functions.Func1

object BaseModelMapper : Func1<String, BaseModel> {
    override fun call(json: String): BaseModel = toBaseModel(json)

    private fun toBaseModel(json: String) = BaseModel(json)
}
