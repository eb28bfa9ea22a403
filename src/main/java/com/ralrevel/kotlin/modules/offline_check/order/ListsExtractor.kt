/*
 * Reads the "lists" field of a response model's data through JsonUtil, for DateListParser to
 * parse.
 */
package com.ralrevel.kotlin.modules.offline_check.order

import com.ralrevel.price.util.JsonUtil
import com.peldevia.retrofit.BaseModel
import rx.functions.Func1

internal object ListsExtractor : Func1<BaseModel, String> {
    override fun call(model: BaseModel): String {
        return JsonUtil.getString(model.data, "lists")
    }
}
