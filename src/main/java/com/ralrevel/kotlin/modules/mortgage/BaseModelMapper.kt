package com.ralrevel.kotlin.modules.mortgage

import com.peldevia.retrofit.BaseModel

import e.d.p

/**
 * Wraps each raw response string in a BaseModel.
 */
private object BaseModelMapper:p<String,BaseModel> {
    override fun call(s: String): BaseModel {
        return toBaseModel(s)
    }

    fun toBaseModel(s: String): BaseModel {
        return BaseModel(s)
    }
}
