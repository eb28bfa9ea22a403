/*
 * Same conversion as the other StringToBaseModel objects: raw string into BaseModel.
 */
package com.ralrevel.price.fragment

import com.peldevia.retrofit.BaseModel
import rx.functions.Func1

internal object StringToBaseModelB : Func1<String, BaseModel> {
    override fun call(string: String?): BaseModel {
        return BaseModel(string)
    }
}
