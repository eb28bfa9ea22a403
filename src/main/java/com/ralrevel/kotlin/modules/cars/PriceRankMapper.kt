/*
 * Wraps each raw price-rank response string in a BaseModel for the subscriber.
 */
package com.ralrevel.kotlin.modules.cars

import com.peldevia.retrofit.BaseModel

import rx.functions.Func1

object PriceRankMapper : Func1<String, BaseModel> {
    override fun call(t: String): BaseModel = BaseModel(t)
}
