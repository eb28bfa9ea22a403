package com.ralrevel.kotlin.modules.enquiry

import com.peldevia.retrofit.BaseModel
import e.d.p

/**
 * Wraps each incoming string body in a new BaseModel.
 */
object BaseModelMapperZ : p<String, BaseModel> {
    override fun call(t: String): BaseModel = toBaseModel(t)

    fun toBaseModel(body: String): BaseModel = BaseModel(body)
}
