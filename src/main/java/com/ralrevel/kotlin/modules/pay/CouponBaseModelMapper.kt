/*
 * Maps each raw coupon response string to a BaseModel for the coupon request chain.
 */
package com.ralrevel.kotlin.modules.pay

import com.peldevia.retrofit.BaseModel

import rx.functions.Func1

object CouponBaseModelMapper : Func1<String?, BaseModel> {
    override fun call(it: String?): BaseModel {
        return BaseModel(it)
    }
}
