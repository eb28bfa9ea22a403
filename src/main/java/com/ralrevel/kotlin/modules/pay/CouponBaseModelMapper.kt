package com.ralrevel.kotlin.modules.pay

import com.peldevia.retrofit.BaseModel

import e.d.p

/**
 * Wraps the raw coupon response, possibly null, in a BaseModel.
 */
object CouponBaseModelMapper : p<String?, BaseModel> {
    override fun call(it: String?): BaseModel {
        return BaseModel(it)
    }
}
