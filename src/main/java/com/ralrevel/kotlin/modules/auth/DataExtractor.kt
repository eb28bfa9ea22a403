package com.ralrevel.kotlin.modules.auth

import com.peldevia.retrofit.BaseModel
import rx.functions.Func1

/**
 * Extracts the data string from a [BaseModel].
 */
object DataExtractor : Func1<BaseModel, String?> {
    override fun call(model: BaseModel): String? = extractData(model)
    fun extractData(model: BaseModel): String? = model.data
}
