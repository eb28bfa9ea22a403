/*
 * Rx map step that wraps the raw response text in a `BaseModel`.
 */
package com.ralrevel.kotlin.modules.main

import com.peldevia.retrofit.BaseModel
import rx.functions.Func1

internal object ResponseModelMapper : Func1<String, BaseModel> {
    override fun call(raw: String): BaseModel = BaseModel(raw)
}
