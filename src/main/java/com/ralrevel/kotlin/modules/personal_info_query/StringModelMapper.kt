/*
 * Creates a BaseModel from the given string, usable wherever RxJava expects a Func1 map.
 */
package com.ralrevel.kotlin.modules.personal_info_query

import com.peldevia.retrofit.BaseModel
import rx.functions.Func1

object StringModelMapper : Func1<String, BaseModel> {
    override fun call(string: String): BaseModel {
        return BaseModel(string)
    }
}
