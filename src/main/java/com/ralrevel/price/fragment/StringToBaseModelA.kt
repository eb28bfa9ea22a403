/*
 * Wraps a raw string, possibly null, in a BaseModel for later steps.
 */
package com.ralrevel.price.fragment

import com.peldevia.retrofit.BaseModel
import rx.functions.Func1

internal object StringToBaseModelA : Func1<String, BaseModel> {
    override fun call(string: String?): BaseModel {
        return BaseModel(string)
    }
}
