/*
 * Converts the raw response string into a BaseModel with no other processing.
 */
package com.ralrevel.price.fragment

import com.peldevia.retrofit.BaseModel
import rx.functions.Func1

internal object StringToBaseModelE : Func1<String, BaseModel> {
    override fun call(string: String?): BaseModel {
        return BaseModel(string)
    }
}
