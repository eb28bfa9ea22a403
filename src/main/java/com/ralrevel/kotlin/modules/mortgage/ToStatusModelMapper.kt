/*
 * Wraps the raw status response string in a BaseModel for Rx map.
 */
package com.ralrevel.kotlin.modules.mortgage

import com.peldevia.retrofit.BaseModel
import rx.functions.Func1

object ToStatusModelMapper : Func1<String, BaseModel> {
    override fun call(it: String): BaseModel {
        return BaseModel(it)
    }
}
