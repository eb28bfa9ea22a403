/*
 * Wraps the raw VIN-check response string in a BaseModel for requestVinCheck's map step.
 */
package com.ralrevel.kotlin.modules.illegal

import com.peldevia.retrofit.BaseModel
import rx.functions.Func1

internal object CheckVinResponseMapper : Func1<String, BaseModel> {
    override fun call(t: String): BaseModel = BaseModel(t)
}
