/*
 * Wraps raw response text in a BaseModel so its status can be checked.
 */
package com.ralrevel.kotlin.modules.offline_check.order

import com.peldevia.retrofit.BaseModel
import rx.functions.Func1

internal object ModelWrapper : Func1<String, BaseModel> {
    override fun call(response: String) = BaseModel(response)
}
