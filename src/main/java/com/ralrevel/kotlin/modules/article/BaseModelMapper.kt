/*
 * Rx mapping function that wraps each raw response string in a BaseModel; order creation maps its
 * response through it.
 */
package com.ralrevel.kotlin.modules.article

import com.peldevia.retrofit.BaseModel
import rx.functions.Func1

internal object BaseModelMapper : Func1<String, BaseModel> {
    override fun call(string: String) = string.toBaseModel()

    private fun String.toBaseModel() = BaseModel(this)


}
