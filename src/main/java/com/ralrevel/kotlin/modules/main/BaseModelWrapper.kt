package com.ralrevel.kotlin.modules.main

import com.peldevia.retrofit.BaseModel
import e.d.p

/**
 * Wraps the raw string in a BaseModel without any validation.
 */
internal object BaseModelWrapper : p<String, BaseModel> {
    override fun call(raw: String): BaseModel = BaseModel(raw)
}
