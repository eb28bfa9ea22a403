/*
 * RxJava map function constructing a BaseModel from each incoming string.
 */
package com.ralrevel.kotlin.modules.personal_info_query

import com.peldevia.retrofit.BaseModel
import rx.functions.Func1

object StringToBaseModelMapper : Func1<String, BaseModel> {
    override fun call(s: String): BaseModel = BaseModel(s)
}
