package com.ralrevel.kotlin.modules.mortgage

import com.peldevia.retrofit.BaseModel

import e.d.p

/**
 * Wraps each raw response string in a BaseModel.
 */
private object ModelMapperV:p<String,BaseModel> {
    override fun call(t: String): BaseModel {
        return toBaseModel(t)
    }
    fun toBaseModel(t:String) = BaseModel(t)
}
