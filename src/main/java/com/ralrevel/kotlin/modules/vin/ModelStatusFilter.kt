/*
 * Rx predicate that lets through only BaseModel values whose status flag is true.
 */
package com.ralrevel.kotlin.modules.vin

import com.peldevia.retrofit.BaseModel
import rx.functions.Func1

internal object ModelStatusFilter : Func1<BaseModel, Boolean> {
    override fun call(model: BaseModel): Boolean = model.status
}
