/*
 * Rx map step that turns a raw response string into a BaseModel through its constructor.
 */
package com.ralrevel.kotlin.modules.mortgage

import com.peldevia.retrofit.BaseModel

import rx.functions.Func1

private object BaseModelMapper:Func1<String,BaseModel> {
    override fun call(s: String): BaseModel {
        return toBaseModel(s)
    }

    fun toBaseModel(s: String): BaseModel {
        return BaseModel(s)
    }
}
