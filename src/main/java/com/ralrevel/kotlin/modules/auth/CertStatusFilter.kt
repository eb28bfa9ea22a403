package com.ralrevel.kotlin.modules.auth

import android.content.Context
import com.peldevia.retrofit.BaseModel
import rx.functions.Func1

/**
 * Checks whether the [BaseModel] true status is successful.
 */
class CertStatusFilter(private val context: Context) : Func1<BaseModel, Boolean> {
    override fun call(model: BaseModel): Boolean = passes(model)
    fun passes(model: BaseModel): Boolean = model.trueStatus(context)
}
