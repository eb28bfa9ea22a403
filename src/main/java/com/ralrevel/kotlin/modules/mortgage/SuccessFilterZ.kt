/*
 * Returns the model's status flag, so an Rx filter using it drops models whose status is false.
 */
package com.ralrevel.kotlin.modules.mortgage

import com.peldevia.retrofit.BaseModel

import rx.functions.Func1

private object SuccessFilterZ:Func1<BaseModel,Boolean> {
    override fun call(t: BaseModel): Boolean {
        return isSuccess(t)
    }
    fun isSuccess(t:BaseModel) = t.status
}
