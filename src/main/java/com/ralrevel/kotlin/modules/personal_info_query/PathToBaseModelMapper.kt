/*
 * Turns each path string into a BaseModel through its constructor, for an RxJava map step.
 */
package com.ralrevel.kotlin.modules.personal_info_query

import com.peldevia.retrofit.BaseModel
import rx.functions.Func1

object PathToBaseModelMapper : Func1<String, BaseModel> {
    override fun call(path: String): BaseModel
            = BaseModel(path)
}
