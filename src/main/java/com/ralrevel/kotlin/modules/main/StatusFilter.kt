/*
 * Rx filter predicate that passes only models whose status flag is true.
 */
package com.ralrevel.kotlin.modules.main

import com.peldevia.retrofit.BaseModel
import rx.functions.Func1

internal object StatusFilter : Func1<BaseModel, Boolean> {
    override fun call(model: BaseModel): Boolean = model.status
}
