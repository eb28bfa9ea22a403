/*
 * Rx mapping function that builds a BaseModel from each incoming JSON string.
 */
package com.ralrevel.kotlin.modules.vin

import com.peldevia.retrofit.BaseModel
import rx.functions.Func1

internal object StringToModelMapperAlt : Func1<String, BaseModel> {
    override fun call(json: String): BaseModel = BaseModel(json)
}
