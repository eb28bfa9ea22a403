package com.ralrevel.kotlin.modules.main

import com.peldevia.retrofit.BaseModel
import e.d.p

/**
 * Wraps each raw response string in a BaseModel and does no checks here.
 */
internal object BaseModelMapper : p<String, BaseModel> {
    override fun call(response: String): BaseModel = BaseModel(response)
}
