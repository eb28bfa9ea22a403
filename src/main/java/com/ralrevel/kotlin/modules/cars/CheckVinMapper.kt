/*
 * Wraps each raw VIN-lookup response string in a BaseModel for the subscriber.
 */
package com.ralrevel.kotlin.modules.cars

import com.peldevia.retrofit.BaseModel

import rx.functions.Func1

object CheckVinMapper : Func1<String, BaseModel> {
    override fun call(t: String): BaseModel = BaseModel(t)
}
