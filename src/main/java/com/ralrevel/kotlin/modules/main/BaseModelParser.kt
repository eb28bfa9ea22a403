package com.ralrevel.kotlin.modules.main

import com.peldevia.retrofit.BaseModel
import e.d.p

/**
 * Converts the raw response string into a BaseModel, the same as BaseModelMapper.
 */
internal object BaseModelParser : p<String, BaseModel> {
    override fun call(response: String): BaseModel = BaseModel(response)
}
