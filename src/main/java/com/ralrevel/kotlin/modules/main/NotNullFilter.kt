/*
 * Rx filter predicate that lets through only non-null `BaseModel` values.
 */
package com.ralrevel.kotlin.modules.main

import com.peldevia.retrofit.BaseModel
import rx.functions.Func1

internal object NotNullFilter : Func1<BaseModel?, Boolean> {
    override fun call(model: BaseModel?): Boolean = model != null
}
