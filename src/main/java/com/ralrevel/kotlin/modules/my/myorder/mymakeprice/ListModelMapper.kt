/*
 * Rx mapping step wrapping an order-list response string in a BaseModel.
 */
package com.ralrevel.kotlin.modules.my.myorder.mymakeprice

import com.peldevia.retrofit.BaseModel
import rx.functions.Func1

object ListModelMapper : Func1<String, BaseModel> {
    override fun call(t: String?): BaseModel = BaseModel(t)
}
