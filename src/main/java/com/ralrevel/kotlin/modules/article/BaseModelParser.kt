/*
 * Rx mapping function that wraps each raw response string in a BaseModel; tag loading maps its
 * response through it.
 */
package com.ralrevel.kotlin.modules.article

import com.peldevia.retrofit.BaseModel
import rx.functions.Func1

internal object BaseModelParser : Func1<String, BaseModel> {
    override fun call(json: String) = json.toBaseModel()

    private fun String.toBaseModel() = BaseModel(this)


}
