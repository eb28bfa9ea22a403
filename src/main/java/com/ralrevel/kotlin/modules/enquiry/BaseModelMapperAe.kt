/*
 * Builds a BaseModel from a raw body string, usable as an RxJava Func1 map step.
 */
package com.ralrevel.kotlin.modules.enquiry

import com.peldevia.retrofit.BaseModel
import rx.functions.Func1

object BaseModelMapperAe : Func1<String, BaseModel> {
    override fun call(t: String): BaseModel = toBaseModel(t)

    fun toBaseModel(body: String): BaseModel = BaseModel(body)
}
