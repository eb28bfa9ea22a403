/*
 * Stream map step that wraps each raw response string, which may be null, in a new BaseModel.
 */
package com.ralrevel.kotlin.modules.my.coupon

import com.peldevia.retrofit.BaseModel
import rx.functions.Func1

object ToBaseModelFunc : Func1<String, BaseModel> {
    override fun call(s: String?): BaseModel {
        return toBaseModel(s)
    }

    private fun toBaseModel(s: String?): BaseModel {
        return BaseModel(s)
    }
}
