package com.ralrevel.kotlin.modules.offline_check

import com.peldevia.retrofit.BaseModel

import rx.functions.Func1

/**
 * Wraps every raw response string in a BaseModel for the operators that follow; a null string is
 * passed to the constructor unchanged.
 */
internal object BaseModelMapper : Func1<String?, BaseModel> {
    override fun call(result: String?): BaseModel {
        return toBaseModel(result)
    }

    fun toBaseModel(result: String?): BaseModel {
        return BaseModel(result)
    }
}
