/*
 * Maps a path string into a new BaseModel, for use as an RxJava map step.
 */
package com.ralrevel.kotlin.modules.personal_info_query

import com.peldevia.retrofit.BaseModel
import rx.functions.Func1

object BaseModelWrapper : Func1<String, BaseModel> {
    override fun call(path: String): BaseModel {
        return BaseModel(path)
    }
}
