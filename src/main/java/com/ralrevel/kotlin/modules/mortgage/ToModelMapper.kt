package com.ralrevel.kotlin.modules.mortgage

import com.peldevia.retrofit.BaseModel
import e.d.p

/**
 * Wraps the raw response string in a BaseModel and does nothing else.
 */
object ToModelMapper : p<String, BaseModel> {
    override fun call(it: String): BaseModel {
        return BaseModel(it)
    }
}
