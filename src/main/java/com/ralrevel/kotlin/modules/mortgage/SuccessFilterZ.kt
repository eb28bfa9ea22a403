package com.ralrevel.kotlin.modules.mortgage

import com.peldevia.retrofit.BaseModel

import e.d.p

/**
 * Passes only models whose status is true.
 */
private object SuccessFilterZ:p<BaseModel,Boolean> {
    override fun call(t: BaseModel): Boolean {
        return isSuccess(t)
    }
    fun isSuccess(t:BaseModel) = t.status
}
