/*
 * Rx mapping function that wraps a raw JSON string in a BaseModel.
 */
package com.ralrevel.kotlin.modules.dealer

import com.peldevia.retrofit.BaseModel
import rx.functions.Func1

object BaseModelMapper : Func1<String, BaseModel> {
    override fun call(json: String): BaseModel {
        return BaseModel(json)
    }
}
