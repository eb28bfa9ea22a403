/*
 * Builds a BaseModel from a string, as an RxJava map function.
 */
package com.ralrevel.kotlin.modules.personal_info_query

import com.peldevia.retrofit.BaseModel
import rx.functions.Func1

object ModelNameMapper : Func1<String, BaseModel> {
    override fun call(s: String): BaseModel = BaseModel(s)
}
