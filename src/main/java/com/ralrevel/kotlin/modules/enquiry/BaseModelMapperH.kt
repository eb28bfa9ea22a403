package com.ralrevel.kotlin.modules.enquiry

import com.peldevia.retrofit.BaseModel
import e.d.p

/**
 * Each string is handed unchanged to the BaseModel constructor.
 */
object BaseModelMapperH : p<String, BaseModel> {
    override fun call(t: String): BaseModel = toBaseModel(t)

    fun toBaseModel(body: String): BaseModel = BaseModel(body)
}
