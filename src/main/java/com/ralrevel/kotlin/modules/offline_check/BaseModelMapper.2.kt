package com.ralrevel.kotlin.modules.offline_check

import com.peldevia.retrofit.BaseModel

import e.d.p

/**
 * Wraps each raw response string in a new BaseModel; a null string is passed to the constructor
 * unchanged.
 */
internal object BaseModelMapper : p<String?, BaseModel> {
    override fun call(t: String?): BaseModel {
        return BaseModel(t)
    }
}
