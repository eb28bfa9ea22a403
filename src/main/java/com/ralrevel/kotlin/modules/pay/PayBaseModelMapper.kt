/*
 * Maps each raw payment response string to a BaseModel for payOrder's chain.
 */
package com.ralrevel.kotlin.modules.pay

import com.peldevia.retrofit.BaseModel

import rx.functions.Func1

object PayBaseModelMapper : Func1<String?, BaseModel> {
    override fun call(it: String?): BaseModel {
        return BaseModel(it)
    }
}
