/*
 * Stream filter that passes a BaseModel only when its status is true and drops the rest.
 */
package com.ralrevel.kotlin.modules.my.coupon

import com.peldevia.retrofit.BaseModel
import rx.functions.Func1

object StatusFilterFunc : Func1<BaseModel, Boolean> {
    override fun call(t: BaseModel): Boolean {
        return isStatusOk(t)
    }

    private fun isStatusOk(t: BaseModel): Boolean {
        return t.status
    }
}
