/*
 * Rx mapping step wrapping an order-detail response string in a BaseModel.
 */
package com.ralrevel.kotlin.modules.my.myorder.mymakeprice

import com.peldevia.retrofit.BaseModel
import rx.functions.Func1

object DetailModelMapper : Func1<String, BaseModel> {
    override fun call(t: String?): BaseModel = BaseModel(t)
}
