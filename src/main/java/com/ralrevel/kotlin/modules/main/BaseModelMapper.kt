/*
 * Rx map step that wraps a raw response string in a `BaseModel`.
 */
package com.ralrevel.kotlin.modules.main

import com.peldevia.retrofit.BaseModel
import rx.functions.Func1

internal object BaseModelMapper : Func1<String, BaseModel> {
    override fun call(response: String): BaseModel = BaseModel(response)
}
