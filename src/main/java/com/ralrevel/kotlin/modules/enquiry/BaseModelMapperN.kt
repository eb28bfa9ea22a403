package com.ralrevel.kotlin.modules.enquiry

import com.peldevia.retrofit.BaseModel
import e.d.p

/**
 * Singleton mapper turning a string body into a BaseModel.
 */
object BaseModelMapperN : p<String, BaseModel> {
    override fun call(t: String): BaseModel = toBaseModel(t)

    fun toBaseModel(body: String): BaseModel = BaseModel(body)
}
