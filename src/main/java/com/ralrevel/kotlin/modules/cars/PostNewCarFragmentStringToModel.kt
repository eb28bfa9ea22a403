/*
 * Provides an RxJava Func1 that wraps each raw response string in a BaseModel.
 */
package com.ralrevel.kotlin.modules.cars

import com.peldevia.retrofit.BaseModel
import rx.functions.Func1

object PostNewCarFragmentStringToModel : Func1<String, BaseModel> {
        override fun call(value: String?): BaseModel = BaseModel(value)
    }
