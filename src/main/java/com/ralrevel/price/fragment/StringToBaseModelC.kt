/*
 * Turns the incoming string, which may be null, into a BaseModel.
 */
package com.ralrevel.price.fragment

import com.peldevia.retrofit.BaseModel
import rx.functions.Func1

internal object StringToBaseModelC : Func1<String, BaseModel> {
    override fun call(string: String?): BaseModel {
        return BaseModel(string)
    }
}
