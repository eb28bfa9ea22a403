/*
 * Rx map function that turns the raw response string into a `BaseModel`.
 */
package com.ralrevel.kotlin.modules.main

import com.peldevia.retrofit.BaseModel
import rx.functions.Func1

internal object BaseModelWrapper : Func1<String, BaseModel> {
    override fun call(raw: String): BaseModel = BaseModel(raw)
}
