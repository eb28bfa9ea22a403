/*
 * Returns the model's status flag, so when used as an Rx filter it passes only models whose status
 * is true.
 */
package com.ralrevel.kotlin.modules.mortgage

import com.peldevia.retrofit.BaseModel

import rx.functions.Func1

private object SuccessFilter:Func1<BaseModel,Boolean> {
    override fun call(model: BaseModel): Boolean {
        return isSuccess(model)
    }

    fun isSuccess(model: BaseModel): Boolean {
        return model.status
    }
}
