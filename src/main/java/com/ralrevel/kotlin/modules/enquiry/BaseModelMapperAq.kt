package com.ralrevel.kotlin.modules.enquiry

import com.peldevia.retrofit.BaseModel
import e.d.p

/**
 * Builds a BaseModel from each raw string body.
 */
object BaseModelMapperAq : p<String, BaseModel> {
    override fun call(t: String): BaseModel = toBaseModel(t)

    fun toBaseModel(body: String): BaseModel = BaseModel(body)
}
