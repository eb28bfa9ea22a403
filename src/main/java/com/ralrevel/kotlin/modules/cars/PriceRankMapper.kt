package com.ralrevel.kotlin.modules.cars

import com.peldevia.retrofit.BaseModel

import e.d.p

/**
 * Wraps the raw price-rank response string in BaseModel unchanged.
 */
object PriceRankMapper : p<String, BaseModel> {
    override fun call(t: String): BaseModel = BaseModel(t)
}
