/*
 * Rx map step that keeps only the data string of a `BaseModel`.
 */
package com.ralrevel.kotlin.modules.main

import com.peldevia.retrofit.BaseModel
import rx.functions.Func1

internal object DataExtractor : Func1<BaseModel, String> {
    override fun call(model: BaseModel): String = model.data
}
