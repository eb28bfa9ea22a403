package com.ralrevel.kotlin.modules.enquiry

import com.peldevia.retrofit.BaseModel
import e.d.p

/**
 * Maps a string body to a BaseModel by direct construction.
 */
object BaseModelMapperC : p<String, BaseModel> {
    override fun call(t: String): BaseModel = toBaseModel(t)

    fun toBaseModel(body: String): BaseModel = BaseModel(body)
}
