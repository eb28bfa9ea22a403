/*
 * Rx Func1 that wraps each raw response string in a new BaseModel.
 */
package com.ralrevel.kotlin.modules.mortgage

import com.peldevia.retrofit.BaseModel

import rx.functions.Func1

private object ModelMapperY:Func1<String,BaseModel> {
    override fun call(t: String): BaseModel {
        return toBaseModel(t)
    }
    fun toBaseModel(t:String) = BaseModel(t)
}
