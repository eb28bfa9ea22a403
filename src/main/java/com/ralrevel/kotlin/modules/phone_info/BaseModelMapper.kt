/*
 * Wraps each raw response string in a BaseModel, so an Rx stream can map strings to models.
 */
package com.ralrevel.kotlin.modules.phone_info

import com.peldevia.retrofit.BaseModel
import rx.functions.Func1

internal object BaseModelMapper : Func1<String, BaseModel> {
    override fun call(t: String): BaseModel = t.toModel()

    private fun String.toModel(): BaseModel =
            BaseModel(this)
}
