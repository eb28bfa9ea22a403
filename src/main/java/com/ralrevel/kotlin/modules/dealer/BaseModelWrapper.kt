/*
 * Rx mapping function that wraps a JSON string in a new BaseModel, the same way BaseModelMapper
 * does.
 */
package com.ralrevel.kotlin.modules.dealer

import com.peldevia.retrofit.BaseModel
import rx.functions.Func1

object BaseModelWrapper : Func1<String, BaseModel> {
    override fun call(json: String): BaseModel {
        return BaseModel(json)
    }
}
