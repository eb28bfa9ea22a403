/*
 * Builds a BaseModel from the given string; null is passed straight through.
 */
package com.ralrevel.price.fragment

import com.peldevia.retrofit.BaseModel
import rx.functions.Func1

internal object StringToBaseModelD : Func1<String, BaseModel> {
    override fun call(string: String?): BaseModel {
        return BaseModel(string)
    }
}
