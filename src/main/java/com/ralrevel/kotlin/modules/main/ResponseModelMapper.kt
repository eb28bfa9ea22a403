package com.ralrevel.kotlin.modules.main

import com.peldevia.retrofit.BaseModel
import e.d.p

/**
 * Wraps the raw response string in a BaseModel as is.
 */
internal object ResponseModelMapper : p<String, BaseModel> {
    override fun call(raw: String): BaseModel = BaseModel(raw)
}
