/*
 * Rx map step building a `BaseModel` from the raw response string through its constructor.
 */
package com.ralrevel.kotlin.modules.main

import com.peldevia.retrofit.BaseModel
import rx.functions.Func1

internal object BaseModelParser : Func1<String, BaseModel> {
    override fun call(response: String): BaseModel = BaseModel(response)
}
