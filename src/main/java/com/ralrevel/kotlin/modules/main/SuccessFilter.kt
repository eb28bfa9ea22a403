/*
 * Rx filter predicate keeping only `BaseModel` values whose status is true.
 */
package com.ralrevel.kotlin.modules.main

import com.peldevia.retrofit.BaseModel
import rx.functions.Func1

internal object SuccessFilter : Func1<BaseModel, Boolean> {
    override fun call(model: BaseModel): Boolean = model.status
}
